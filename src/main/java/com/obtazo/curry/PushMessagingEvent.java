/*
 * Carries a push registration id change as an Intent. createUpdateRegistrationIdIntent packs the
 * id and the UPDATE type under the action name, and createFromIntent reads both extras back into
 * an immutable event.
 */
package com.obtazo.curry;

import android.content.Intent;

/**
 * Event broadcast when the push registration id changes.
 */
public class PushMessagingEvent {

    public static final String ACTION_NAME = "com.obtazo.curry.PushMessagingEvent.ACTION_NAME";

    public static final String KEY_REGISTRATION_ID = "com.obtazo.curry.PushMessagingEvent.KEY_REGISTRATION_ID";
    public static final String KEY_TYPE = "com.obtazo.curry.PushMessagingEvent.KEY_TYPE";


    public static enum Type {

        /** registration id update */
        UPDATE(PushMessagingEvent.class.getCanonicalName()+".UPDATE"),
        ;

        /**
         * For UPDATE this key is com.obtazo.curry.PushMessagingEvent.UPDATE, the canonical class
         * name plus the suffix.
         */
        protected final String key;

        private Type(String key) {
            this.key = key;
        }
    };

    public static PushMessagingEvent createFromIntent(Intent intent) {
        // Missing extras come back as null, so an intent built without them gives an event with a
        // null id and type. The enum value is restored through Java serialization as the same
        // constant.
        return new PushMessagingEvent(intent.getStringExtra(KEY_REGISTRATION_ID), (PushMessagingEvent.Type) intent.getSerializableExtra(KEY_TYPE));
    }

    public static Intent createUpdateRegistrationIdIntent(final String registrationId) {
        final Intent intent = new Intent(ACTION_NAME);
        intent.putExtra(KEY_REGISTRATION_ID, registrationId);
        intent.putExtra(KEY_TYPE, PushMessagingEvent.Type.UPDATE);
        return intent;
    }

    private final String registrationId;
    private final Type type;

    public PushMessagingEvent(String registrationId, Type type) {
        this.registrationId = registrationId;
        this.type = type;
    }

    public final String getRegistrationId() {
        return registrationId;
    }

    public final Type getType() {
        return type;
    }
}

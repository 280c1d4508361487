/*
 * Pairs a package name with a MIME category, used as a key to ask which installed apps can receive
 * a send intent of that type.
 */
package com.obtazo.curry.targetedintent;

import android.content.Intent;

public class TargetIntent {

    public static enum Type {
        /**
         * Each constant holds the MIME type set on intents; IMAGE and VIDEO use wildcards so any
         * image or video subtype matches.
         */
        PLAIN_TEXT("text/plain"), IMAGE("image/*"), VIDEO("video/*");
        String typeString;

        private Type(String typeString) {
            this.typeString = typeString;
        }

        /**
         * Returns a new intent with the given action and this MIME type; for example, PLAIN_TEXT
         * with ACTION_SEND gives a text/plain send intent.
         */
        public Intent toIntent(String action) {
            Intent intent = new Intent(action);
            intent.setType(typeString);
            return intent;
        }
    }

    private final String packageName;
    private final Type type;

    public TargetIntent(String packageName, Type type) {
        this.packageName = packageName;
        this.type = type;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final Type getType() {
        return type;
    }
}

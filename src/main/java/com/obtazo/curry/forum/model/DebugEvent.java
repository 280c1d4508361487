/*
 * Debug event codes carried in intents under their own action, with a matcher for the forum
 * article network code.
 */
package com.obtazo.curry.forum.model;

import android.content.Intent;

public enum DebugEvent {
    
    FORUM_ARTICLE_NETWORK;
    
    public static final String ACTION_NAME = "com.obtazo.curry.forum.model.DEBUG_EVENT";
    public static final String DURATION = "com.obtazo.curry.forum.model.DEBUG_EVENT.DURATION";

    public static boolean matchForumArticleNetwork(Intent intent) {
        // The == check works because an enum constant read back from a serializable extra resolves
        // to the same instance, and a null intent throws here.
        return ACTION_NAME.equals(intent.getAction()) 
                && FORUM_ARTICLE_NETWORK == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
    }
}

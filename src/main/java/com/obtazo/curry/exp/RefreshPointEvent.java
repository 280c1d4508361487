/*
 * Defines the action name for a point-refresh broadcast. match compares only the intent's action
 * and ignores the event argument.
 */
package com.obtazo.curry.exp;

import android.content.Intent;

public enum RefreshPointEvent {
    REFRESH;
    public static final String ACTION_NAME = "com.obtazo.curry.exp.REFRESH";

    public static boolean match(Intent intent, RefreshPointEvent event) {
        return ACTION_NAME.equals(intent.getAction());
    }
}

/*
 * Names the single TYPING status event, with its action name and the key under which the status
 * travels.
 */
package com.obtazo.curry.chat.model;

public enum StatusEvent {
	TYPING;

    public static final String ACTION_NAME = "com.obtazo.curry.chat.model.STATUS_EVENT";

    public static final String KEY_STATUS = "com.obtazo.curry.chat.model.KEY_STATUS";
}

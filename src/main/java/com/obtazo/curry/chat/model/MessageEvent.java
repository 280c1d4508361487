/*
 * Names the changes a message event can announce: add, delete, update, resend and batch add. It
 * also holds one shared action name and key strings for a message id, source, single message and
 * batch.
 */
package com.obtazo.curry.chat.model;

public enum MessageEvent {
	ADD,
	DELETE,
	UPDATE,
	RESEND,
	ADD_BATCH;

    public static final String ACTION_NAME = "com.obtazo.curry.chat.model.MESSAGE_EVENT";

    public static final String KEY_MESSAGE_ID = "com.obtazo.curry.chat.model.KEY_MESSAGE_ID";
    public static final String KEY_MESSAGE_SOURCE = "com.obtazo.curry.chat.model.KEY_MESSAGE_SOURCE";
    public static final String KEY_MESSAGE = "com.obtazo.curry.chat.model.KEY_MESSAGE";
    public static final String KEY_MESSAGE_BATCH = "com.obtazo.curry.chat.model.KEY_MESSAGE_BATCH";
}

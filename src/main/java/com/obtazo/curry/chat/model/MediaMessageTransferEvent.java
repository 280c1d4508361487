/*
 * Names the progress, completion and failure states of a media message transfer, with a shared
 * action name and keys for progress, remote key path and topics.
 */
package com.obtazo.curry.chat.model;

public enum MediaMessageTransferEvent {
	PROGRESS,
	COMPLETE,
	FAIL;

    public static final String ACTION_NAME = "com.obtazo.curry.chat.model.MEDIA_MESSAGE_TRANSFER_EVENT";

    public static final String KEY_PROGRESS = "com.obtazo.curry.chat.model.KEY_PROGRESS";
    public static final String KEY_REMOTE_KEYPATH = "com.obtazo.curry.chat.model.KEY_REMOTE_KEYPATH";
    public static final String KEY_TOPICS = "com.obtazo.curry.chat.model.KEY_TOPICS";

}

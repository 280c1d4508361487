/*
 * Names the stages an extra-file transfer can report, from ADD through READY. It also holds one
 * shared action name and the key strings under which progress, path, code and file type travel
 * with an event.
 */
package com.obtazo.curry.chat.model;

public enum ExtraFileTransferEvent {
	ADD,
	START,
	PROGRESS,
	COMPLETE,
	FAIL,
	READY;

	public static final String ACTION_NAME = "com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT";
    
    public static final String KEY_PROGRESS = "com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_PROGRESS";
    public static final String KEY_PATH = "com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_PATH";
    public static final String CODE = "com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE";
    public static final String EXTRA_FILE_TYPE = "com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE";
}

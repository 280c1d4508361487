/*
 * Names the single PLAY event for voice messages, with its action name and the message id key.
 */
package com.obtazo.curry.chat.model;

public enum VoiceMessageEvent {
	PLAY;

	public static final String ACTION_NAME = "com.obtazo.curry.chat.model.VOICE_MESSAGE_EVENT";
	
    public static final String KEY_MESSAGE_ID = "com.obtazo.curry.chat.model.KEY_MESSAGE_ID";
}

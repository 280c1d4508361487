/*
 * Names the kinds of chat-group change and offers helpers for an Intent with ACTION_NAME.
 * canHandle matches the action, and the getters pull the group topic and an icon-update message
 * from the extras under the two KEY constants.
 */
package com.obtazo.curry.group.model;

import android.content.Intent;

import com.obtazo.curry.message.model.UpdateGroupIconMessage;

import org.apache.commons.lang3.StringUtils;

public enum ChatGroupEvent {
	CREATE,
	UPDATE,
	DELETE,
	TITLE_CHANGE,
	ICON_CHANGE,
	HISTORY_ICON_CHANGE,
	NEW_MESSAGE,
	MEMBER_ADD,
	HISTORY_CLEAR,
	REMOVED_BY_OWNER,
	READ_COUNT_CHANGE,
	UNRECEIVED_MESSAGE_COMPLETED,
	JOIN;

	public static final String ACTION_NAME = "com.obtazo.curry.group.model.CHAT_GROUP_EVENT";
	public static final String KEY_CHAT_GROUP_TOPIC = "com.obtazo.curry.group.model.KEY_CHAT_GROUP_TOPIC";
	public static final String KEY_UPDATE_ICON_MESSAGE = "com.obtazo.curry.group.model.KEY_UPDATE_ICON_MESSAGE";

	public static boolean canHandle(Intent intent) {
		// StringUtils.equals is null-safe, so an Intent without an action gives false.
		return StringUtils.equals(intent.getAction(), ACTION_NAME);
	}

	public static String getTopic(Intent intent) {
		return intent.getStringExtra(KEY_CHAT_GROUP_TOPIC);
	}

	public static UpdateGroupIconMessage getUpdateIconMessage(Intent intent) {
		// Returns null if the extra is absent; a value of another Serializable type throws
		// ClassCastException.
		return (UpdateGroupIconMessage) intent.getSerializableExtra(KEY_UPDATE_ICON_MESSAGE);
	}
}

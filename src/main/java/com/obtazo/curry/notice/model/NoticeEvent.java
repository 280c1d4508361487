/*
 * Event codes broadcast for notice changes, together with the shared action name and extra keys.
 * match tells whether a received intent carries a given code.
 */
package com.obtazo.curry.notice.model;

import android.content.Intent;

public enum NoticeEvent {
	FRIEND_INVITATION, // receive invitation from others
	FRIEND_CONFIRMED, // the party receive the confirmation
	STICKER_INDEX_UPDATE, NOTICE_VIEW_UPDATE,
	UPDATE_BADGE,
	;

	public static final String ACTION_NAME = "com.obtazo.curry.notice.model.NOTICE_EVENT";
	public static final String KEY_FRIEND_UID = "com.obtazo.curry.notice.model.NoticeEvent.KEY_FRIEND_UID";
	public static final String KEY_FRIEND_UIDS = "com.obtazo.curry.notice.model.NoticeEvent.KEY_FRIEND_UIDS";

	/**
	 * Both the action and the serialized code extra must match. The == test works because an enum
	 * extra comes back as the same constant. The code's key is a literal that is not declared
	 * here.
	 */
	public static boolean match(Intent intent, NoticeEvent noticeEvent) {
		return ACTION_NAME.equals(intent.getAction()) && noticeEvent == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
	}

}

/*
 * Events broadcast on one shared action, which a receiver tells apart by the enum stored in the
 * event-code extra.
 */
package com.obtazo.curry.chat;

import android.content.Intent;

public enum ManageChatEvent {
	BLOCK_LIST_REFRESH,
	AGREE_LIST_REFRESH;
	public static final String ACTION_NAME = "com.obtazo.curry.chat.MANAGE_CHAT_EVENT";
	public static boolean match(Intent intent, ManageChatEvent event) {
		return ACTION_NAME.equals(intent.getAction()) 
				&& event == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
	}
}

/*
 * Names registration broadcasts and checks whether an Intent carries a given event.
 */
package com.obtazo.curry.regist;

import android.content.Intent;

public enum RegistEvent {

	/**
	 * 登録完了時にくる
	 */
	REGIST_COMPLETE;

	/**
	 * 登録イベントのアクション名
	 */
	public static final String ACTION_NAME = "com.obtazo.curry.regist.REGIST_EVENT";

	public static boolean match(Intent intent, RegistEvent e) {
		boolean match = false;
		if (RegistEvent.ACTION_NAME.equals(intent.getAction())) {
			// A missing extra gives null, so the check is false.
			match = e == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
		}
		return match;
	}
}

/*
 * Names two login failures and maps each to string resource ids for an error dialog's title and
 * message, returning -1 for any other value.
 */
package com.obtazo.curry;

public enum CurryErrorEvent {
	LOGIN_ERROR_NEED_UPDATE,
	LOGIN_ERROR_NEED_REINSTALL;

	/**
	 * Action name for the event broadcast.
	 */
	public static final String ACTION_NAME = "com.obtazo.curry.CURRY_EVENT";
	public int getDialogMessageId() {
		return this == LOGIN_ERROR_NEED_UPDATE ? R.string.version_incompatible_error_exception :
			(this == LOGIN_ERROR_NEED_REINSTALL ? R.string.login_fail : -1);
	}

	public int getDialogTitleId() {
		return this == LOGIN_ERROR_NEED_UPDATE ? R.string.version_incompatible_error_exception_dialog_title :
			(this == LOGIN_ERROR_NEED_REINSTALL ? R.string.login_fail_dialog_title : -1);
	}


}

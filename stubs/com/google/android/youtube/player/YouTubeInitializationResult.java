/*
 * Stand-in for the YouTube Android Player API (see YouTubePlayer): why a player could not start.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	/** The player was released before it could start. */
	INTERNAL_ERROR;

	/** Nothing can be installed or updated here, so no error is one the user can recover from. */
	public boolean isUserRecoverableError() {
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(name()).create();
	}
}

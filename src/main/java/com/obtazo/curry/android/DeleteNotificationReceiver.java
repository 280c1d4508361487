/*
 * Listens for the broadcast built by createIntent, which tags the intent with a
 * NotifyManager.NotificationType extra. When that tag is MSG_SEND_FAILED it tells the shared
 * notifyManager to cancel the message-send-failed notification; otherwise it does nothing.
 */
package com.obtazo.curry.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;

import java.io.Serializable;

public class DeleteNotificationReceiver extends BroadcastReceiver {

	private static final String NOTIFICATION_ID = "NOTIFICATION_ID";

	/**
	 * The enum value is stored as a Serializable extra under NOTIFICATION_ID, which is the same
	 * key onReceive reads back.
	 */
	public static Intent createIntent(Context context, NotifyManager.NotificationType id) {
		Intent intent = new Intent(context, DeleteNotificationReceiver.class);
		intent.putExtra(NOTIFICATION_ID, id);
		return intent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			if (intent.hasExtra(NOTIFICATION_ID)) {
				Serializable id = intent.getSerializableExtra(NOTIFICATION_ID);
				// Any other enum constant falls through here with no action.
				if (id.equals(NotifyManager.NotificationType.MSG_SEND_FAILED)) {
					CurryManagers.notifyManager.cancelMessageSendFailedNotification();
				}
			}
		}
	}
}

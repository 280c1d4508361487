/*
 * Hands every received broadcast to MessageEventIntentService, which gets a copy of its action and
 * extras.
 */
package com.obtazo.curry.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageEventBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intentWithMessageEvent) {
		MessageEventIntentService.start(context, intentWithMessageEvent);
	}
}

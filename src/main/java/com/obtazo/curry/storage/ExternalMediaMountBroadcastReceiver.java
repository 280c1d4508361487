/*
 * Relays system media mount broadcasts to the app's broadcast manager, reporting mounted or
 * unmounted depending on the received action.
 */
package com.obtazo.curry.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.obtazo.curry.CurryManagers;

public class ExternalMediaMountBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any action not equal to Intent.ACTION_MEDIA_MOUNTED is reported as an unmount.
		if(Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			CurryManagers.broadcastManager.broadcastMediaMounted();
		}else {
			CurryManagers.broadcastManager.broadcastMediaUnmounted();
		}
	}

}

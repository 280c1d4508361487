/*
 * Replies to a received broadcast by broadcasting the stored SDK distinct id under the
 * SDK_DISTINCT_ID extra. The incoming intent is not inspected, and the reply is a plain broadcast
 * with no target package.
 */
package com.obtazo.curry.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.util.Logger;

public class SdkDistinctIdProvider extends BroadcastReceiver{
	Logger logger = Logger.getInstance(SdkDistinctIdProvider.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent responseIntent = new Intent("me.curryga.sdk.ResponseTrackingDistinctId");

		String distinctId = CurryManagers.pref.getSdkDistinctId();
		responseIntent.putExtra("SDK_DISTINCT_ID", distinctId);

		logger.debug("response:"+distinctId);
		
		// broadcast the distinct id as the response
		context.sendBroadcast(responseIntent);
	}
}

/*
 * Stand-in for the install-referrer receiver of Google Analytics of Google Play services (see
 * GoogleAnalytics). Like Google's, it keeps the "referrer" extra of the INSTALL_REFERRER broadcast
 * in the app's file "gaInstallData", where the campaign waits for the first hit; no hit is ever
 * sent here.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	static final String INSTALL_DATA_FILE = "gaInstallData";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) || referrer == null) {
			return;
		}
		try (FileOutputStream out = context.openFileOutput(INSTALL_DATA_FILE, Context.MODE_PRIVATE)) {
			out.write(referrer.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// a campaign that cannot be stored is dropped
		}
	}
}

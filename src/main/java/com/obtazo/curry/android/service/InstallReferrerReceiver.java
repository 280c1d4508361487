package com.obtazo.curry.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.util.InstallReferrer;

/**
 * Receives Google Play's INSTALL_REFERRER broadcast: keeps the referrer in Pref (install_referrer)
 * and hands the intent on to Google Analytics' campaign tracking.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CurryManagers.pref.setInstallReferrer(new InstallReferrer(intent.getStringExtra("referrer")));
		GmsAnalytics.onReceiveReferrer(context, intent);
	}
}

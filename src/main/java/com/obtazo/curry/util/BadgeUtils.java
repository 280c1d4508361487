package com.obtazo.curry.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the count on the app's launcher icon through the badge broadcast that Samsung, LG and
 * other launchers listen to. Launchers without badges ignore it.
 */
public class BadgeUtils {

	private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	/**
	 * 0 removes the badge.
	 */
	public static void setBadge(Context context, int count) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent == null || launchIntent.getComponent() == null) {
			return;
		}
		ComponentName launcherComponent = launchIntent.getComponent();
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", launcherComponent.getPackageName());
		intent.putExtra("badge_count_class_name", launcherComponent.getClassName());
		context.sendBroadcast(intent);
	}
}

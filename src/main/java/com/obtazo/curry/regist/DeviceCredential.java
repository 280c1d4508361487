package com.obtazo.curry.regist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * The credential of this installation: the device id sent with every registration call and with
 * the endpoint Login, which the server also keeps as the key of the device's LiteSecure session.
 */
public class DeviceCredential {

	private static final String PREFERENCES_NAME = "com.obtazo.curry.device_credential";

	private static final String KEY_ID = "DEVICE_ID";

	/**
	 * Made once, on the first call, and kept in the app's private preferences, so it stays the same
	 * until the app's data is cleared or the app is reinstalled.
	 */
	public static synchronized String id(Context context) {
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String id = preferences.getString(KEY_ID, null);
		if (StringUtils.isBlank(id)) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}

	/**
	 * True when the installed build is a beta build, that is its version name carries "beta" (for
	 * example "2.1.0-beta3"). Such a device has to remove the beta app before it runs again.
	 */
	public static boolean isBetaTester(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName != null
					&& packageInfo.versionName.toLowerCase(Locale.ENGLISH).contains("beta");
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private DeviceCredential() {
	}
}

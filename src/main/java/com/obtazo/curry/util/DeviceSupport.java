package com.obtazo.curry.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.ContactsContract;

public class DeviceSupport {

	/**
	 * Manufacturer and model, e.g. "samsung SM-G930F".
	 */
	public static String createPhoneModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * True when the device has any camera, back or front.
	 */
	public static boolean isCameraAvailable(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	public static boolean isSamsung() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * True when a contacts provider is installed.
	 */
	public static boolean isSupportContacts(Context context) {
		return context.getPackageManager().resolveContentProvider(ContactsContract.AUTHORITY, 0) != null;
	}
}

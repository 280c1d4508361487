package com.obtazo.curry.sdk.model;

import android.os.Bundle;

/**
 * What a third-party app sends, as intent extras, to disconnect one of its devices from the
 * user's account. uid must be the signed-in user.
 */
public class DisconnectParameters {

	public static final String APP_KEY = ConnectParameters.APP_KEY;
	public static final String UID = "UID";
	public static final String APP_UNIQUE_DEVICE_ID = ConnectParameters.APP_UNIQUE_DEVICE_ID;

	private final String appKey;
	private final String uid;
	private final String appUniqueDeviceId;

	public DisconnectParameters(String appKey, String uid, String appUniqueDeviceId) {
		this.appKey = appKey;
		this.uid = uid;
		this.appUniqueDeviceId = appUniqueDeviceId;
	}

	/**
	 * A missing extra gives null.
	 */
	public static DisconnectParameters fromBundle(Bundle bundle) {
		return new DisconnectParameters(bundle.getString(APP_KEY), bundle.getString(UID), bundle.getString(APP_UNIQUE_DEVICE_ID));
	}

	public String getAppKey() {
		return appKey;
	}

	public String getUid() {
		return uid;
	}

	public String getAppUniqueDeviceId() {
		return appUniqueDeviceId;
	}

	@Override
	public String toString() {
		return "DisconnectParameters{" +
				"appKey='" + appKey + '\'' +
				", uid='" + uid + '\'' +
				", appUniqueDeviceId='" + appUniqueDeviceId + '\'' +
				'}';
	}
}

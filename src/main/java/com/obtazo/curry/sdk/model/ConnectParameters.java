package com.obtazo.curry.sdk.model;

import android.os.Bundle;

/**
 * What a third-party app sends, as intent extras, to connect with the user's account.
 */
public class ConnectParameters {

	public static final String APP_KEY = "APP_KEY";
	public static final String APP_UNIQUE_DEVICE_ID = "APP_UNIQUE_DEVICE_ID";

	private final String appKey;
	private final String appUniqueDeviceId;

	public ConnectParameters(String appKey, String appUniqueDeviceId) {
		this.appKey = appKey;
		this.appUniqueDeviceId = appUniqueDeviceId;
	}

	/**
	 * A missing extra gives null.
	 */
	public static ConnectParameters fromBundle(Bundle bundle) {
		return new ConnectParameters(bundle.getString(APP_KEY), bundle.getString(APP_UNIQUE_DEVICE_ID));
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppUniqueDeviceId() {
		return appUniqueDeviceId;
	}

	@Override
	public String toString() {
		return "ConnectParameters{" +
				"appKey='" + appKey + '\'' +
				", appUniqueDeviceId='" + appUniqueDeviceId + '\'' +
				'}';
	}
}

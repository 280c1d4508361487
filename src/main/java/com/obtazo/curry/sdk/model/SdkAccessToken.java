package com.obtazo.curry.sdk.model;

import android.os.Bundle;

/**
 * The access token handed back to the third-party app as result extras.
 */
public class SdkAccessToken {

	public static final String UID = DisconnectParameters.UID;
	public static final String OPEN_API_APP_ID = "OPEN_API_APP_ID";
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static final String EXPIRE_TIME = "EXPIRE_TIME";

	private final String uid;
	private final String openApiAppId;
	private final String accessToken;
	private final long expireTime;

	public SdkAccessToken(String uid, String openApiAppId, String accessToken, long expireTime) {
		this.uid = uid;
		this.openApiAppId = openApiAppId;
		this.accessToken = accessToken;
		this.expireTime = expireTime;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(UID, uid);
		bundle.putString(OPEN_API_APP_ID, openApiAppId);
		bundle.putString(ACCESS_TOKEN, accessToken);
		bundle.putLong(EXPIRE_TIME, expireTime);
		return bundle;
	}

	/**
	 * The token itself is left out, since this goes to the log.
	 */
	@Override
	public String toString() {
		return "SdkAccessToken{" +
				"uid='" + uid + '\'' +
				", openApiAppId='" + openApiAppId + '\'' +
				", expireTime=" + expireTime +
				'}';
	}
}

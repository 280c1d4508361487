/*
 * Holds a Facebook access token and its expiry value, both set once in the constructor.
 */
package com.obtazo.curry.setting;

public class FacebookAccessToken {
	public final String accessToken;
	public final long accessExpires;

	public FacebookAccessToken(String accessToken, long accessExpires) {
		super();
		this.accessToken = accessToken;
		this.accessExpires = accessExpires;
	}
}

package com.amazon.auth;

import com.amazonaws.auth.BasicSessionCredentials;

/**
 * Temporary AWS session credentials as handed out by the server, together with the time they stop
 * being valid. Signing uses only the key pair and the session token.
 */
public class CurryBasicSessionCredentials extends BasicSessionCredentials {

	/**
	 * Expiry time in epoch milliseconds.
	 */
	private final long expiration;

	public CurryBasicSessionCredentials(String accessKeyId, String secretKey, String sessionToken, long expiration) {
		super(accessKeyId, secretKey, sessionToken);
		this.expiration = expiration;
	}

	public long getExpiration() {
		return expiration;
	}
}

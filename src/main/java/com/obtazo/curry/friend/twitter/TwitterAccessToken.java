package com.obtazo.curry.friend.twitter;

import twitter4j.auth.AccessToken;

/**
 * The user's Twitter OAuth token and secret, as Pref stores them.
 */
public class TwitterAccessToken extends AccessToken {

	public TwitterAccessToken(String token, String tokenSecret) {
		super(token, tokenSecret);
	}
}

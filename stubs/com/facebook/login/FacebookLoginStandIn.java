/*
 * Stand-in for Facebook's login screen, which the Facebook SDK (4.11.0, the real one) opens through
 * FacebookActivity and which needs Facebook's servers or app. Given the intent LoginManager started,
 * it makes the activity result that screen hands back when the user logs in: RESULT_OK with the
 * SDK's own login result for the user's access token (e.g. a backend.FacebookGraph user, whose
 * Graph API answers that token), granted the permissions that were asked for. The app passes it to
 * its CallbackManager as it would the real result. In this package because the SDK's login request
 * and result types are package-private.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.util.Collections;
import java.util.Date;

public final class FacebookLoginStandIn {

	/** A token from Facebook's login lasts about 60 days. */
	private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

	/**
	 * The data of the RESULT_OK answer to loginIntent (the FacebookActivity intent that
	 * LoginManager started for result) when userId logs in and Facebook issues accessToken.
	 */
	public static Intent loginResult(Intent loginIntent, String userId, String accessToken) {
		LoginClient.Request request = loginIntent.getParcelableExtra(LoginFragment.EXTRA_REQUEST);
		if (request == null) {
			throw new IllegalArgumentException("not a Facebook login intent: " + loginIntent);
		}
		Date now = new Date();
		AccessToken token = new AccessToken(accessToken, request.getApplicationId(), userId, request.getPermissions(),
				Collections.<String>emptySet(), AccessTokenSource.WEB_VIEW, new Date(now.getTime() + TOKEN_LIFETIME_MILLIS), now);
		Intent data = new Intent();
		data.putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
		return data;
	}

	private FacebookLoginStandIn() {
	}
}

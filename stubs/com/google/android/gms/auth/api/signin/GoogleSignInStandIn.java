/*
 * Stand-in for Google's side of Google Sign-In: the account picker and consent screens of Google Play
 * services, which the sign-in screen of play-services-auth 16.0.1 (the real library, SignInHubActivity)
 * hands over to and which can't run here. Given the intent Auth.GoogleSignInApi.getSignInIntent made,
 * it makes the activity result that screen hands back when the user signs in with a Google account
 * made on this machine: RESULT_OK with the signed-in GoogleSignInAccount and a success status, read
 * back by Auth.GoogleSignInApi.getSignInResultFromIntent. The account id is fixed per e-mail for the
 * life of the process; the ID token is a JWT issued by nobody (alg "none") with Google's claims
 * (iss, aud = the server client id the app asked a token for, sub, email, name, iat, exp), which
 * only a stand-in backend accepts. Uses two obfuscated members of 16.0.1 (SignInConfiguration.zzm,
 * GoogleSignInAccount.zaa): the library keeps no public way to read the request or make an account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class GoogleSignInStandIn {

	/** Google's ID tokens last an hour. */
	private static final long ID_TOKEN_LIFETIME_SECONDS = 3600;

	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, String> accountIdsByEmail = new HashMap<String, String>();

	/**
	 * The data of the RESULT_OK answer to signInIntent when the user signs in as email.
	 */
	public static Intent signInResult(Intent signInIntent, String email, String displayName) {
		Bundle config = signInIntent.getBundleExtra("config");
		SignInConfiguration configuration = config == null ? null : (SignInConfiguration) config.getParcelable("config");
		if (configuration == null) {
			throw new IllegalArgumentException("not a Google sign-in intent: " + signInIntent);
		}
		GoogleSignInOptions options = configuration.zzm();
		String id = accountId(email);
		long now = System.currentTimeMillis() / 1000;
		try {
			JSONObject account = new JSONObject();
			account.put("id", id);
			if (options.isIdTokenRequested()) {
				account.put("tokenId", idToken(options.getServerClientId(), id, email, displayName, now));
			}
			account.put("email", email);
			account.put("displayName", displayName);
			account.put("expirationTime", String.valueOf(now + ID_TOKEN_LIFETIME_SECONDS));
			account.put("obfuscatedIdentifier", id);
			JSONArray scopes = new JSONArray();
			for (Scope scope : options.getScopes()) {
				scopes.put(scope.getScopeUri());
			}
			account.put("grantedScopes", scopes);
			Intent data = new Intent();
			data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
			data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
			return data;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized String accountId(String email) {
		String id = accountIdsByEmail.get(email);
		if (id == null) {
			id = "1" + String.format("%020d", (random.nextLong() >>> 1) % 100000000000000000L);
			accountIdsByEmail.put(email, id);
		}
		return id;
	}

	private static String idToken(String audience, String subject, String email, String name, long now) throws JSONException {
		JSONObject header = new JSONObject();
		header.put("alg", "none");
		header.put("typ", "JWT");
		JSONObject claims = new JSONObject();
		claims.put("iss", "https://accounts.google.com");
		claims.put("aud", audience);
		claims.put("azp", audience);
		claims.put("sub", subject);
		claims.put("email", email);
		claims.put("email_verified", true);
		claims.put("name", name);
		claims.put("iat", now);
		claims.put("exp", now + ID_TOKEN_LIFETIME_SECONDS);
		return base64Url(header.toString()) + "." + base64Url(claims.toString()) + ".";
	}

	private static String base64Url(String json) {
		return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	private GoogleSignInStandIn() {
	}
}

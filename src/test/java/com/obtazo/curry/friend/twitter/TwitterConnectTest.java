package com.obtazo.curry.friend.twitter;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.future.Futures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import backend.TwitterApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 79: connecting Twitter from the invite hub's Twitter row (LoginToTwitterActivity), through
 * the Twitter stand-in's sign-in, to the Twitter friend list with the account linked on the server.
 */
public class TwitterConnectTest extends AppTest {

	@BeforeClass
	public static void setUpBackend() throws Exception {
		for (Map.Entry<String, String> property : backend.twitter().twitter4jProperties().entrySet()) {
			System.setProperty(property.getKey(), property.getValue());
		}
	}

	@Test
	public void signInStoresCredentialLinksAccountAndOpensFriendList() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "tweeter@example.com");
		TwitterApi.User alice = backend.twitter().user("alice");

		LoginToTwitterActivity login = Robolectric.buildActivity(LoginToTwitterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginToTwitterActivity.class)).setup().get();
		WebView webView = (WebView) login.findViewById(R.id.loginToTwitterWebView);
		ShadowWebView shadowWebView = shadowOf(webView);
		long deadline = System.currentTimeMillis() + 10000;
		while (shadowWebView.getLastLoadedUrl() == null && System.currentTimeMillis() < deadline) {
			AppRun.settle(50);
		}
		String authorizationUrl = shadowWebView.getLastLoadedUrl();
		assertNotNull("authorization page not loaded", authorizationUrl);

		// The user allows the app on Twitter's page; Twitter redirects to the app's callback.
		HttpURLConnection page = (HttpURLConnection) new URL(authorizationUrl + "&screen_name=alice").openConnection();
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		assertTrue(callback, callback.startsWith(LoginToTwitterActivity.CALLBACK_URL));
		assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, callback));

		Intent next = null;
		deadline = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < deadline) {
			AppRun.settle(50);
			next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("no screen opened after sign-in", next);
		assertEquals(TwitterFriendListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		assertNotNull(CurryManagers.pref.getTwitterCredential());
		assertEquals(Long.valueOf(alice.id), CurryManagers.pref.getTwitterId());
		String uid = CurryManagers.pref.getUid();
		assertEquals(Long.valueOf(alice.id), backend.accountLinks().twitterIdOf(uid));
		Map<Long, AccountDto> linked = AppRun.await(Futures.async(
				() -> CurryManagers.userManager.listAccountsByTwitterIds(Arrays.asList(alice.id, 42L))), 10000);
		assertEquals(Collections.singleton(alice.id), linked.keySet());
		assertEquals(uid, linked.get(alice.id).getUid());
	}
}

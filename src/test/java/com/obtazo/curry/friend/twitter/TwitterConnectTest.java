package com.obtazo.curry.friend.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.main.InviteFriendActivity;
import com.obtazo.curry.model.friend.FriendDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.TwitterApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting Twitter from the invite hub's Twitter row (LoginToTwitterActivity), through
 * the Twitter stand-in's sign-in, to the Twitter friend list with the account linked on the server:
 * it lists the mutual Twitter friends, marking those in the app, whose rows invite them in the app or
 * send them a direct message.
 */
public class TwitterConnectTest extends AppTest {

	@BeforeClass
	public static void setUpBackend() throws Exception {
		for (Map.Entry<String, String> property : backend.twitter().twitter4jProperties().entrySet()) {
			System.setProperty(property.getKey(), property.getValue());
		}
	}

	@Test
	public void hubTwitterRowSignsInAndListsMutualFriendsMarkingAppUsers() throws Exception {
		AppRun.grantStartPermissions();
		TwitterApi twitter = backend.twitter();
		TwitterApi.User alice = twitter.user("alice");
		TwitterApi.User bob = twitter.user("bob");
		TwitterApi.User carol = twitter.user("carol");
		for (TwitterApi.User friend : Arrays.asList(bob, carol)) {
			twitter.follow(alice, friend);
			twitter.follow(friend, alice);
		}
		// bob already has an account in the app, linked to his Twitter id
		AppRun.registerByEmail(backend, "bob@example.com");
		String bobUid = CurryManagers.pref.getUid();
		AppRun.inBackground(() -> {
			CurryManagers.userManager.connectTwitter(bob.id, "en");
			return null;
		});
		AppRun.registerByEmail(backend, "tweeter@example.com");

		Activity hub = Robolectric.buildActivity(InviteFriendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class)).setup().get();
		RecyclerView hubRows = (RecyclerView) hub.findViewById(R.id.listView);
		AppRun.layOut(hub);
		for (int i = 0; i < hubRows.getChildCount(); i++) {
			if (AppRun.visibleTexts(hubRows.getChildAt(i)).contains(hub.getString(R.string.find_friends_on_twitter))) {
				hubRows.getChildAt(i).performClick();
			}
		}
		LoginToTwitterActivity login = (LoginToTwitterActivity) Robolectric.buildActivity(LoginToTwitterActivity.class, nextStarted()).setup().get();
		WebView webView = (WebView) login.findViewById(R.id.loginToTwitterWebView);
		ShadowWebView shadowWebView = shadowOf(webView);
		AppRun.waitUntil(() -> shadowWebView.getLastLoadedUrl() != null);
		String authorizationUrl = shadowWebView.getLastLoadedUrl();

		// The user allows the app on Twitter's page; Twitter redirects to the app's callback.
		HttpURLConnection page = (HttpURLConnection) new URL(authorizationUrl + "&screen_name=alice").openConnection();
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		assertTrue(callback, callback.startsWith(LoginToTwitterActivity.CALLBACK_URL));
		assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, callback));

		Intent next = nextStarted();
		assertEquals(TwitterFriendListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertNotNull(CurryManagers.pref.getTwitterCredential());
		assertEquals(Long.valueOf(alice.id), CurryManagers.pref.getTwitterId());
		assertEquals(Long.valueOf(alice.id), backend.accountLinks().twitterIdOf(CurryManagers.pref.getUid()));

		// The list: both friends, bob (in the app, with his nickname) first.
		Activity screen = Robolectric.buildActivity(TwitterFriendListActivity.class, next).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.twitterFriendListView);
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 2);
		TwitterFriend first = (TwitterFriend) list.getAdapter().getItem(0);
		assertEquals(Arrays.asList("bob", "carol"), Arrays.asList(first.getScreenName(), ((TwitterFriend) list.getAdapter().getItem(1)).getScreenName()));
		assertEquals(bobUid, first.getAccount().getUid());
		assertNull(((TwitterFriend) list.getAdapter().getItem(1)).getAccount());
		AppRun.layOut(screen);
		assertEquals(Arrays.asList("bob", "@bob", first.getAccount().getNickname(), "carol", "@carol"), AppRun.visibleTexts(list));

		// bob's row invites him in the app; the row goes.
		list.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 1);
		List<FriendDto> mine = AppRun.inBackground(() -> CurryManagers.friendService.listFriendsWithState());
		assertEquals(bobUid, mine.get(0).getAccount().getUid());
		assertEquals("WAIT_ACCEPT", mine.get(0).getFriendState());

		// carol's row sends her a direct message on Twitter with the profile URL.
		list.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String profileUrl = AppRun.await(CurryManagers.accountDaemon.findProfileUrl(), 10000);
		AppRun.waitUntil(() -> !carol.directMessages.isEmpty());
		assertEquals(screen.getString(R.string.share_app_desc) + " " + profileUrl, carol.directMessages.get(0));
	}

	// A Twitter user with 201 mutual friends scrolls to the bottom of the list, whose second page of
	// 100 holds only people already friends in the app, then again: the third page's friend is listed.
	@Test
	public void scrollingPastAPageOfFriendsAlreadyInTheAppListsTheNextPage() throws Exception {
		AppRun.grantStartPermissions();
		TwitterApi twitter = backend.twitter();
		TwitterApi.User dave = twitter.user("dave");
		List<TwitterApi.User> friends = new ArrayList<TwitterApi.User>();
		for (int i = 0; i < 200; i++) {
			friends.add(twitter.user("member" + i));
		}
		// The list puts friends in the app first, by Twitter id: the later 100 make the second page.
		friends.sort(Comparator.comparingLong(user -> user.id));
		List<String> uids = new ArrayList<String>();
		for (TwitterApi.User friend : friends) {
			AppRun.registerByEmail(backend, friend.screenName + "@example.com");
			uids.add(CurryManagers.pref.getUid());
			backend.accountLinks().connectTwitter(CurryManagers.pref.getUid(), friend.id);
		}
		friends.add(twitter.user("erin"));
		for (TwitterApi.User friend : friends) {
			twitter.follow(dave, friend);
			twitter.follow(friend, dave);
		}
		AppRun.registerByEmail(backend, "dave@example.com");
		AppRun.inBackground(() -> {
			CurryManagers.friendManager.recoverFriends(uids.subList(100, 200), true);
			return null;
		});

		LoginToTwitterActivity login = Robolectric.buildActivity(LoginToTwitterActivity.class).setup().get();
		WebView webView = (WebView) login.findViewById(R.id.loginToTwitterWebView);
		AppRun.waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl() + "&screen_name=dave").openConnection();
		page.setInstanceFollowRedirects(false);
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location")));
		Activity screen = Robolectric.buildActivity(TwitterFriendListActivity.class, nextStarted()).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.twitterFriendListView);
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 100);

		// To the bottom, and after the next page has been asked for, to the bottom again.
		AppRun.layOutUntil(screen, () -> {
			list.scrollListBy(list.getHeight());
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
		AppRun.settle(2000);
		AppRun.layOutUntil(screen, () -> {
			list.scrollListBy(list.getHeight());
			return list.getAdapter().getCount() == 101;
		});
		assertEquals("erin", ((TwitterFriend) list.getAdapter().getItem(100)).getScreenName());
	}

	private static Intent nextStarted() throws Exception {
		Intent[] next = new Intent[1];
		AppRun.waitUntil(() -> (next[0] = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}

/*
 * Plain unit tests with no app setup or backend. A QrCodeFriendUrl must round-trip its username
 * through toUrl and tryParse, tolerate extra spaces, an http scheme and a trailing slash, and
 * reject profile URLs, other hosts, empty input and null. TwitterIdComparator and
 * TwitterFriendComparator are checked by sorting small lists, and TwitterFriend's link to an
 * account is checked by matching uids.
 */
package com.obtazo.curry.friend;

import com.obtazo.curry.friend.model.QrCodeFriendUrl;
import com.obtazo.curry.friend.twitter.TwitterFriend;
import com.obtazo.curry.friend.twitter.TwitterFriendComparator;
import com.obtazo.curry.friend.twitter.TwitterId;
import com.obtazo.curry.friend.twitter.TwitterIdComparator;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.util.CurryProfileUrl;

import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules behind the friend QR code, the profile URL it is told apart from, and
 * the order of Twitter friends.
 */
public class FriendUrlAndOrderRulesTest {

	@Test
	public void qrCodeUrlReadsBackItsUsernameAndIsNotAProfileUrl() {
		String url = new QrCodeFriendUrl("pal.one_2").toUrl();
		assertEquals("pal.one_2", QrCodeFriendUrl.tryParse(url).getUsername());
		// Worked case: the URL with its scheme changed to http, a trailing slash added and a space
		// on each side still yields pal.one_2.
		assertEquals("pal.one_2", QrCodeFriendUrl.tryParse(" " + url.replace("https:", "http:") + "/ ").getUsername());
		// SearchProfileUrlFragment tries the profile URL first, so a QR URL must not pass as one.
		assertNull(CurryProfileUrl.parse(url));
		// A profile URL on the share host is not a QR URL, and the next line shows that a qr path
		// on another host is rejected too.
		assertNull(QrCodeFriendUrl.tryParse("https://share.example/u/pal"));
		assertNull(QrCodeFriendUrl.tryParse("https://elsewhere.example/qr/pal"));
		assertNull(QrCodeFriendUrl.tryParse(""));
		assertNull(QrCodeFriendUrl.tryParse(null));
	}

	@Test
	public void twitterIdsWithLinkedAccountsComeFirstThenAscend() {
		List<TwitterId> ids = new ArrayList<TwitterId>(Arrays.asList(new TwitterId(5L, false),
				new TwitterId(9L, true), new TwitterId(1L, false), new TwitterId(3L, true)));
		// Input is 5 unlinked, 9 linked, 1 unlinked, 3 linked: linked ids come first in ascending
		// order (3, 9), then the unlinked ones (1, 5), giving 3, 9, 1, 5.
		Collections.sort(ids, new TwitterIdComparator());
		long[] order = new long[ids.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = ids.get(i).getTwitterId();
		}
		assertEquals(Arrays.toString(new long[] { 3, 9, 1, 5 }), Arrays.toString(order));
	}

	@Test
	public void twitterFriendsWithLinkedAccountsComeFirstAndMatchTheirAccountOnly() throws Exception {
		TwitterFriend zed = friend(1, "zed");
		TwitterFriend amy = friend(2, "Amy");
		TwitterFriend linked = friend(3, "yuki");
		linked.setAccount(new AccountDto("uid-3", "Yuki", "u3", false, 0, false, null, null));
		List<TwitterFriend> friends = new ArrayList<TwitterFriend>(Arrays.asList(zed, amy, linked));
		// The unlinked friends are not ordered by id, since Amy (id 2) must come before zed (id
		// 1).
		Collections.sort(friends, new TwitterFriendComparator());
		assertEquals(Arrays.asList(linked, amy, zed), friends);

		// Only the friend with an account set counts as connected, and a uid matches only that
		// account's own uid.
		assertTrue(linked.isConnectedToTwitter());
		assertTrue(linked.isSameCurryAccount("uid-3"));
		assertFalse(linked.isSameCurryAccount("uid-4"));
		assertFalse(amy.isConnectedToTwitter());
		assertFalse(amy.isSameCurryAccount("uid-3"));
	}

	/**
	 * Passes screenName for both name arguments and builds an image URL from the id.
	 */
	private static TwitterFriend friend(long id, String screenName) throws Exception {
		return new TwitterFriend(id, screenName, screenName, new URL("http://img.example/" + id), "en");
	}
}

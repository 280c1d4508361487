/*
 * Runs the follow and block screens with several accounts registered in turn on one device; each
 * registerByEmail switches the current user, so the order of registration decides whose uid pref
 * holds. The follow test has a fan follow the user, switches back, follows back from the follower
 * list, and then unfollows from the following list through its confirmation dialog. The block test
 * makes a friend, blocks them through friendDaemon, and checks both the server's state and the
 * state it kept from before the block. It then unblocks from the block list and expects FRIEND
 * both locally and on the server. The helpers build screens with Robolectric and lay lists out so
 * their rows exist.
 */
package com.obtazo.curry.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.friend.follow.MyFollowerListActivity;
import com.obtazo.curry.friend.follow.MyFollowingListActivity;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.model.friend.FriendDto;
import com.obtazo.curry.setting.BlockListActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Following back a follower (MyFollowerListActivity) and unfollowing
 * (MyFollowingListActivity); the block list and unblocking (BlockListActivity), against the
 * stand-in backend.
 */
public class FollowBlockTest extends AppTest {

	@Before
	public void device() {
		AppRun.grantStartPermissions();
		AppRun.withoutPlayServices();
	}

	@Test
	public void followerIsFollowedBackThenUnfollowed() throws Exception {
		AppRun.registerByEmail(backend, "flo@example.com");
		String myUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, "flo-fan@example.com");
		String fanUid = CurryManagers.pref.getUid();
		AppRun.await(CurryManagers.friendManager.follow(myUid), 10000);
		// Registering with the first address again is expected to make that user current once
		// more, so the follower list shows the fan as its only row.
		AppRun.registerByEmail(backend, "flo@example.com");

		Activity followers = open(MyFollowerListActivity.create(RuntimeEnvironment.getApplication()));
		RecyclerView list = (RecyclerView) followers.findViewById(R.id.followRecyclerView);
		AppRun.waitUntil(() -> list.getAdapter().getItemCount() == 1);
		// A RecyclerView has no child rows until it is measured and laid out, so getChildAt(0)
		// needs this first.
		layOut(list);
		list.getChildAt(0).findViewById(R.id.followBtn).performClick();
		// The screen finishing is the signal that the follow-back completed, and it is checked
		// before asking the server.
		AppRun.waitUntil(followers::isFinishing);
		assertTrue(AppRun.await(CurryManagers.accountDaemon.isFollowing(fanUid), 10000));

		Activity followings = open(new Intent(RuntimeEnvironment.getApplication(), MyFollowingListActivity.class));
		RecyclerView followed = (RecyclerView) followings.findViewById(R.id.followRecyclerView);
		AppRun.waitUntil(() -> followed.getAdapter().getItemCount() == 1);
		layOut(followed);
		followed.getChildAt(0).findViewById(R.id.followBtn).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// "Cancel" keeps the follow.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A fixed 300 ms settle gives any unfollow time to run before checking that the screen
		// stayed open.
		AppRun.settle(300);
		assertFalse(followings.isFinishing());
		// Clicking again raises a fresh dialog, and in this dialog the negative button carries out
		// the unfollow.
		followed.getChildAt(0).findViewById(R.id.followBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.waitUntil(followings::isFinishing);
		assertFalse(AppRun.await(CurryManagers.accountDaemon.isFollowing(fanUid), 10000));
	}

	@Test
	public void blockedFriendIsListedAndUnblockedBackToFriend() throws Exception {
		AppRun.registerByEmail(backend, "bo-friend@example.com");
		String friendUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, "bo@example.com");
		// addFriend runs through inBackground and has returned before the block is sent.
		AppRun.inBackground(() -> {
			CurryManagers.friendManager.addFriend(friendUid);
			return null;
		});
		// Blocking takes the local Account, so the friend must already exist in friendManager
		// after addFriend.
		AppRun.await(CurryManagers.friendDaemon.blockAccount(CurryManagers.friendManager.findFriendByFriendId(friendUid)), 10000);
		assertEquals("BLOCK", serverState(friendUid).getFriendState());
		// The server keeps the state from before the block, and unblocking is expected to restore
		// it.
		assertEquals("FRIEND", serverState(friendUid).getFriendStateBeforeBlock());

		Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), BlockListActivity.class));
		ListView list = (ListView) screen.findViewById(R.id.blockedMemberListView);
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the row opens a dialog, and its item 0 is the choice that unblocks.
		shadowOf(list).performItemClick(0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// The row disappears from the adapter only after unblocking finishes.
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals(Account.FriendState.FRIEND, CurryManagers.friendManager.findFriendByFriendId(friendUid).getFriendState());
		assertEquals("FRIEND", serverState(friendUid).getFriendState());
	}

	/**
	 * Fetches the server's friend list off the main thread and returns the first entry for uid,
	 * failing the test if there is none.
	 */
	private static FriendDto serverState(String uid) throws Exception {
		List<FriendDto> friends = AppRun.inBackground(() -> CurryManagers.friendService.listFriendsWithState());
		for (FriendDto friend : friends) {
			if (friend.getAccount().getUid().equals(uid)) {
				return friend;
			}
		}
		throw new AssertionError("not on the server's list: " + uid);
	}

	/**
	 * Builds the activity named by the intent's component, so the intent must be explicit; after a
	 * 100 ms settle it clears started intents so later reads see only what the test triggers.
	 */
	private static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		AppRun.settle(100);
		shadowOf((Application) RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return activity;
	}

	/**
	 * Lays the view out at exactly 480x2000 pixels so a RecyclerView creates the child rows that
	 * getChildAt reads.
	 */
	private static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
	}
}

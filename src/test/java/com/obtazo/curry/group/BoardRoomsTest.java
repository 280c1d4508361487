/*
 * Drives board chat rooms end to end under Robolectric against the test backend. Each test signs
 * in through GroupRooms, opens a board's page or a room's conversation, and taps through the real
 * screens. It then checks the result on the backend (membership, join state, stored icon) or
 * through the app's daemons. The private helpers chain: chatTab signs a member in, puts him on the
 * board and shows the chat tab; ask files a join request; tab and page return one management page
 * once it is built; confirm taps a view and accepts the dialog it opens. Signing in switches the
 * app's current account, so CurryManagers.pref reads and daemon calls act as whoever signed in
 * last, and the order of signIn calls matters.
 */
package com.obtazo.curry.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.chat.ManageChatGroupActivity;
import com.obtazo.curry.forum.ArticleListActivity;
import com.obtazo.curry.forum.CreateChatRoomActivity;
import com.obtazo.curry.forum.CustomDialogActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.group.BoardChatGroupDto;
import com.obtazo.curry.model.group.ChatGroupCandidateDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a board's page: a member creates a room from its menu; its chat
 * tab lists the rooms, and tapping an open room joins it; tapping a room that requires consent
 * asks the owner, with a reason; the owner, from the room's chat menu, manages it: lets two askers
 * in (then listed as members), ignores one and blocks one, blocks a member (not listed once Manage
 * is reopened) and unblocks him, and denies any join.
 */
public class BoardRoomsTest extends AppTest {

	/**
	 * Runs before each test, ahead of any screen the test builds, so every activity starts on the
	 * same device setup.
	 */
	@Before
	public void device() {
		AppRun.withoutPlayServices();
		AppRun.grantStartPermissions();
		GroupRooms.bindFileTransfer();
	}

	/**
	 * Builds the board's article list as if opened from favourites and returns it only once the
	 * share text view has a click listener, taken as the sign that the board's join status has
	 * loaded.
	 */
	private static ArticleListActivity boardPage(ForumBoardDto board) throws Exception {
		ArticleListActivity page = Robolectric.buildActivity(ArticleListActivity.class,
				ArticleListActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), board, IAnalyticsService.ForumBoardFrom.favorite)).setup().get();
		GroupRooms.waitFor(() -> page.findViewById(R.id.shareTextView).hasOnClickListeners(), "the board's join status");
		return page;
	}

	/** The board page of a member (signed in as name-member, on the board) on its chat tab. */
	private static View chatTab(GroupRooms rooms, String name) throws Exception {
		// The member signs in first, so the board join and the page built below act for him.
		String memberUid = GroupRooms.signIn(backend, name, "member");
		// Joined on the backend before the page loads, so the page's join status already counts
		// him as on the board.
		backend.forum().join(memberUid, rooms.board.getId(), "Member", null);
		ArticleListActivity page = boardPage(rooms.board);
		((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(ArticleListActivity.ArticleListTab.CHATS_ROOM.ordinal());
		// The pager is moved by the enum's ordinal, so ArticleListTab's order must match the
		// pager's pages; the settle gives the room list time to fill before callers search it.
		AppRun.settle(500);
		// The window's root view is returned so GroupRooms.row searches the whole page, not just
		// the tab.
		return page.getWindow().getDecorView();
	}

	@Test
	public void memberCreatesRoomFromBoardMenu() throws Exception {
		String ownerUid = GroupRooms.signIn(backend, "create", "owner");
		// The board is created on the backend and then fetched through the app's daemon, so the
		// page gets a ForumBoardDto built by the app itself.
		String boardId = backend.forum().createBoard(ownerUid, "Night Sky", "Stars", "https://cdn-host.example/night-sky.png", "c1", null).id;
		ForumBoardDto board = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000);
		ArticleListActivity page = boardPage(board);
		// Selecting the item through a RoboMenuItem skips inflating the options menu.
		page.onOptionsItemSelected(new RoboMenuItem(R.id.createBoardChatRoom));
		Activity create = GroupRooms.next();
		assertTrue(String.valueOf(create), create instanceof CreateChatRoomActivity);

		create.findViewById(R.id.selectGuildIconLayout).performClick();
		// The icon layout's tap starts a picker that the helper answers with a picture; the settle
		// lets that answer arrive before the name is typed.
		GroupRooms.answerWithPicture(create);
		AppRun.settle(300);
		((EditText) create.findViewById(R.id.guildNameEditText)).setText("Night owls");
		// Checking private is what the listed room later reports as isRequireConsent.
		create.findViewById(R.id.privateCheckBox).performClick();
		create.findViewById(R.id.nextBtn).performClick();
		// Waiting for the screen to finish keeps the listing below from running before the server
		// holds the room.
		GroupRooms.waitFor(create::isFinishing, "the room created");

		// Lists the board's rooms from offset 0, up to 30; the creator is expected to be joined
		// already.
		List<BoardChatGroupDto> rooms = AppRun.await(CurryManagers.chatGroupDaemon.listGuildChatGroup(boardId, 0, 30), 10000);
		assertEquals(1, rooms.size());
		assertEquals("Night owls", rooms.get(0).getName());
		assertTrue(rooms.get(0).isRequireConsent());
		assertTrue(rooms.get(0).isJoined());
		String iconKey = rooms.get(0).getThumbnailUrl().getOriginal().replaceFirst("^http://[^/]+/[^/]+/", "");
		assertTrue(iconKey, backend.s3().content(iconKey) != null);
	}

	@Test
	public void chatTabListsRoomsAndJoinsOpenOne() throws Exception {
		// The third argument picks whether joining needs the owner's consent: false here, true in
		// the consent tests.
		GroupRooms rooms = new GroupRooms(backend, "open", false);
		View root = chatTab(rooms, "open");
		View row = GroupRooms.row(root, "open");
		// The row's texts are the assertion message, so a failure shows what the row did say.
		assertTrue(AppRun.visibleTexts(row).toString(), AppRun.visibleTexts(row).contains("(2/200)"));

		// Joining is confirmed through a dialog; membership is awaited on the backend before the
		// conversation screen is expected.
		confirm(row);
		GroupRooms.waitFor(() -> backend.topicMessages().isMember(rooms.topic, CurryManagers.pref.getUid()), "joined");
		Activity chat = GroupRooms.next();
		assertTrue(String.valueOf(chat), chat instanceof ChattingActivity);
	}

	@Test
	public void roomRequiringConsentAsksOwnerWithReason() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "private", true);
		View root = chatTab(rooms, "private");
		// Read while the member is still the signed-in account; the owner's signIn below replaces
		// it.
		String memberUid = CurryManagers.pref.getUid();
		GroupRooms.row(root, "private").performClick();
		Activity ask = GroupRooms.next();
		assertTrue(String.valueOf(ask), ask instanceof CustomDialogActivity);
		AppRun.settle(300);
		((EditText) ask.findViewById(R.id.editText)).setText("I bring snacks");
		ask.findViewById(R.id.positive).performClick();
		// Asking alone must not make him a member.
		GroupRooms.waitFor(ask::isFinishing, "the ask sent");
		assertFalse(backend.topicMessages().isMember(rooms.topic, memberUid));

		// Switching to the owner makes the daemon call below run as him.
		GroupRooms.signIn(backend, "private", "owner");
		List<ChatGroupCandidateDto> asks = AppRun.await(CurryManagers.chatGroupDaemon.listAskCandidates(rooms.topic), 10000);
		assertEquals(1, asks.size());
		assertEquals(memberUid, asks.get(0).getAccountAliasKey().getUid());
		assertEquals("I bring snacks", asks.get(0).getReason());
	}

	/** name-who asks, with reason, to join the room; returns his uid. */
	private static String ask(GroupRooms rooms, String who, String reason) throws Exception {
		// All askers share the "manage" tag and each joins the board under his own name, so rows
		// can be found by reason or name; the caller must sign the owner back in afterwards.
		String uid = GroupRooms.signIn(backend, "manage", who);
		backend.forum().join(uid, rooms.board.getId(), who, null);
		AppRun.await(CurryManagers.chatGroupDaemon.askJoin(rooms.topic, reason), 10000);
		return uid;
	}

	/** Shows the management screen's tab once the room's answer has built the tabs, and its page once it shows. */
	private static View tab(Activity manage, ManageChatGroupActivity.ManageTab tab) throws Exception {
		return page(manage, tab).getView();
	}

	/** As tab, the page's fragment. */
	private static Fragment page(Activity manage, ManageChatGroupActivity.ManageTab tab) throws Exception {
		TabLayout tabs = (TabLayout) manage.findViewById(R.id.tabLayout);
		// Tabs exist only after the room's answer has arrived, so selecting earlier would get
		// null.
		GroupRooms.waitFor(() -> tabs.getTabAt(tab.ordinal()) != null, "the management screen's tabs");
		tabs.getTabAt(tab.ordinal()).select();
		ViewPager pager = (ViewPager) manage.findViewById(R.id.pager);
		// instantiateItem is used to reach the fragment at the tab's index; its view may still be
		// null, hence the wait.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab.ordinal());
		GroupRooms.waitFor(() -> page.getView() != null, "the " + tab + " page");
		return page;
	}

	/** Taps the view and confirms the dialog it opens, once it shows. */
	private static void confirm(View tapped) throws Exception {
		// Kept so the wait only passes on a dialog opened by this tap, not one left from an
		// earlier confirm.
		Dialog before = ShadowAlertDialog.getLatestDialog();
		tapped.performClick();
		GroupRooms.waitFor(() -> ShadowAlertDialog.getLatestDialog() != before && ShadowAlertDialog.getLatestDialog().isShowing(), "a dialog");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits until the owner's phone has received the room's messages. */
	private static void received(GroupRooms rooms) throws Exception {
		// Polls the backend until nothing is left unreceived for the owner, so the phone's member
		// list reflects joins and blocks before it is read.
		GroupRooms.waitFor(() -> backend.topicMessages().unreceivedCount(rooms.ownerUid) == 0, "the room's messages received");
	}

	@Test
	public void ownerManagesRoomFromChatMenu() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "manage", true);
		String askerUid = ask(rooms, "asker", "let me in");
		String helperUid = ask(rooms, "helper", "me too");
		// The idler's uid is not kept: his ignore is checked only through the empty ask list
		// below.
		ask(rooms, "idler", "just looking");
		String pestUid = ask(rooms, "pest", "spam spam");
		// The owner signs in last, after all four asks, so the screens below are his.
		GroupRooms.signIn(backend, "manage", "owner");
		// The member list shows the members whose accounts the owner's phone holds: his friend's.
		GroupRooms.inBackground(() -> {
			// Adding the friend puts his account on the owner's phone, which the members page
			// needs to list him as "Friend".
			CurryManagers.friendManager.addFriend(rooms.friendUid);
			return null;
		});
		ChattingActivity chat = GroupRooms.conversation(rooms.topic);
		shadowOf(chat).clickMenuItem(R.id.manageChatGroupItem);
		Activity manage = GroupRooms.next();
		assertTrue(String.valueOf(manage), manage instanceof ManageChatGroupActivity);

		// Asks: two let in, one ignored, one blocked from the row's pop-up menu.
		View asks = tab(manage, ManageChatGroupActivity.ManageTab.ASK);
		GroupRooms.row(asks, "let me in").findViewById(R.id.accept).performClick();
		// Each accept is awaited on the backend before the next tap, so one request finishes
		// before another starts.
		GroupRooms.waitFor(() -> backend.topicMessages().isMember(rooms.topic, askerUid), "the asker let in");
		GroupRooms.row(asks, "me too").findViewById(R.id.accept).performClick();
		GroupRooms.waitFor(() -> backend.topicMessages().isMember(rooms.topic, helperUid), "the helper let in");
		GroupRooms.row(asks, "just looking").findViewById(R.id.ignore).performClick();
		GroupRooms.row(asks, "spam spam").findViewById(R.id.popUpMenu).performClick();
		AppRun.settle(300);
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		GroupRooms.waitFor(() -> "BLOCKED".equals(backend.groupManagement().checkJoin(pestUid, rooms.topic)), "the pest blocked");
		// After two accepts, one ignore and one block, no ask may remain.
		assertTrue(AppRun.await(CurryManagers.chatGroupDaemon.listAskCandidates(rooms.topic), 10000).isEmpty());

		// The members page lists those let in, and no longer the friend blocked there once reopened.
		received(rooms);
		View members = tab(manage, ManageChatGroupActivity.ManageTab.MEMBERS);
		GroupRooms.row(members, "asker");
		GroupRooms.row(members, "helper");
		// Confirming on the friend's member row blocks him.
		confirm(GroupRooms.row(members, "Friend"));
		GroupRooms.waitFor(() -> "BLOCKED".equals(backend.groupManagement().checkJoin(rooms.friendUid, rooms.topic)), "the friend blocked");
		received(rooms);
		// The blocked friend leaves the members page only once the screen is reopened, so this
		// screen is finished and a new one started from the menu.
		manage.finish();
		shadowOf(chat).clickMenuItem(R.id.manageChatGroupItem);
		manage = GroupRooms.next();
		members = tab(manage, ManageChatGroupActivity.ManageTab.MEMBERS);
		GroupRooms.row(members, "helper");
		assertFalse(AppRun.visibleTexts(members).toString(), AppRun.visibleTexts(members).contains("Friend"));

		// Confirming on the block tab's row unblocks him, returning his state to the room's
		// REQUIRE_CONSENT.
		confirm(GroupRooms.row(tab(manage, ManageChatGroupActivity.ManageTab.BLOCK), "Friend"));
		GroupRooms.waitFor(() -> "REQUIRE_CONSENT".equals(backend.groupManagement().checkJoin(rooms.friendUid, rooms.topic)), "the friend unblocked");

		PreferenceFragmentCompat settings = (PreferenceFragmentCompat) page(manage, ManageChatGroupActivity.ManageTab.SETTING);
		// the switch takes a tap once the room's current setting has come
		GroupRooms.waitFor(() -> settings.findPreference("allow_any").getOnPreferenceChangeListener() != null, "the room's join setting");
		// The switch is found by its title text and tapped as a row, which flips the room to deny
		// any join.
		GroupRooms.row(settings.getView(), manage.getString(R.string.pref_allow_any)).performClick();
		GroupRooms.waitFor(() -> backend.groupManagement().isDenyAnyJoin(rooms.ownerUid, rooms.topic), "any join denied");
	}
}

/*
 * Drives the room join rules through the app's chat-group service and daemon against the test
 * backend, with one app playing several users in turn through GroupRooms.signIn. Each test builds
 * a board and a room with GroupRooms, then signs in as a stranger, the friend or the owner and
 * either reads the join state that checkJoin reports or drives the invite and rename screens and
 * inspects toasts, dialogs and started activities. Service calls act for whoever is signed in at
 * that moment, so the tests sign the owner in again before each owner action. Crowding a room goes
 * straight to backend.topicMessages(), without the app.
 */
package com.obtazo.curry.group;

import android.app.Activity;
import android.widget.EditText;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChatInviteActivity;
import com.obtazo.curry.chat.ModifyChatGroupNameActivity;
import com.obtazo.curry.model.ChatGroupAskJoinLimitException;
import com.obtazo.curry.model.NotChatGroupOwnerException;
import com.obtazo.curry.model.group.ChatGroupDto;
import com.obtazo.curry.model.group.JoinCheckDto.ResultState;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The room rules: a user's join state of a room (JOINED, ALLOW_JOIN,
 * REQUIRE_CONSENT, BLOCKED, DENY_ANY, MEMBER_FULL) and what each lets him do; only the owner
 * manages a room; a member may leave a room but not a one-to-one chat; and a room name of blanks is refused before anything is sent.
 */
public class RoomRulesTest extends AppTest {

	/**
	 * Asks for the signed-in user's join check of the topic, waiting with a 10000 timeout, and
	 * reduces it to one ResultState, so the same topic gives different answers for different
	 * users.
	 */
	private static ResultState state(String topic) throws Exception {
		return AppRun.await(CurryManagers.chatGroupService.checkJoin(topic), 10000).resolveResultState();
	}

	/**
	 * fail() throws an AssertionError, which is not an Exception, so a call that does not throw
	 * escapes the catch and fails the test; a call that throws the wrong type fails with that
	 * exception's text as the message.
	 */
	private static void assertFails(Class<? extends Exception> expected, ThrowingRunnable call) throws Exception {
		try {
			call.run();
			fail("expected " + expected.getSimpleName());
		} catch (Exception e) {
			assertTrue(String.valueOf(e), expected.isInstance(e));
		}
	}

	/**
	 * Needed because Runnable cannot throw checked exceptions, and AppRun.await declares
	 * Exception.
	 */
	private interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	public void openRoomJoinsUntilBlockedOrDenied() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "openrule", false);
		String strangerUid = GroupRooms.signIn(backend, "openrule", "stranger");
		assertEquals(ResultState.ALLOW_JOIN, state(rooms.topic));
		// The stranger joins himself here, so he is a member when the owner blocks him below.
		assertTrue(AppRun.await(CurryManagers.chatGroupService.join(rooms.topic), 10000));
		assertEquals(ResultState.JOINED, state(rooms.topic));

		GroupRooms.signIn(backend, "openrule", "owner");
		// The block and the deny-any switch are both set before the stranger checks again, so the
		// BLOCKED answer below shows that a block outranks deny-any.
		AppRun.await(CurryManagers.chatGroupService.block(rooms.topic, strangerUid), 10000);
		AppRun.await(CurryManagers.chatGroupService.updateDenyAnyJoin(rooms.topic, true), 10000);
		GroupRooms.signIn(backend, "openrule", "stranger");
		// Blocking also takes the stranger out of the room he joined above.
		assertFalse(backend.topicMessages().isMember(rooms.topic, strangerUid));
		assertEquals(ResultState.BLOCKED, state(rooms.topic));
		// Only a failure is required here, not any particular exception type.
		assertFails(Exception.class, () -> AppRun.await(CurryManagers.chatGroupService.join(rooms.topic), 10000));

		GroupRooms.signIn(backend, "openrule", "owner");
		AppRun.await(CurryManagers.chatGroupService.unblock(rooms.topic, strangerUid), 10000);
		GroupRooms.signIn(backend, "openrule", "stranger");
		// With the block lifted but deny-any still on, the state falls through to DENY_ANY;
		// turning deny-any off then gives ALLOW_JOIN again.
		assertEquals(ResultState.DENY_ANY, state(rooms.topic));

		GroupRooms.signIn(backend, "openrule", "owner");
		AppRun.await(CurryManagers.chatGroupService.updateDenyAnyJoin(rooms.topic, false), 10000);
		GroupRooms.signIn(backend, "openrule", "stranger");
		assertEquals(ResultState.ALLOW_JOIN, state(rooms.topic));
	}

	@Test
	public void memberWhoLeavesMayJoinAgainButOneToOneCannotBeLeft() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "leaverule", false);
		GroupRooms.signIn(backend, "leaverule", "friend");
		// GroupRooms added the friend on the backend while the owner was signed in, so the
		// friend's app must sync the room before it can leave it.
		AppRun.await(CurryManagers.chatGroupManager.syncChatGroupFromServerAsync(rooms.topic), 10000);
		AppRun.await(CurryManagers.chatGroupDaemon.leaveChatGroup(rooms.topic), 10000);
		assertFalse(backend.topicMessages().isMember(rooms.topic, rooms.friendUid));
		assertEquals(null, CurryManagers.chatGroupManager.findChatGroupByTopic(rooms.topic));
		// Leaving blocks nothing: the former member is back to ALLOW_JOIN.
		assertEquals(ResultState.ALLOW_JOIN, state(rooms.topic));

		// The lookup blocks, so it runs off the main thread while the looper turns; a one-element
		// uid list gives the single chat with the owner at index 0.
		String oneToOne = GroupRooms.inBackground(() -> CurryManagers.chatGroupService.findOrCreateOneToOneGroups(
				java.util.Collections.singletonList(rooms.ownerUid))).get(0).getTopic();
		AppRun.await(CurryManagers.chatGroupManager.syncChatGroupFromServerAsync(oneToOne), 10000);
		// Leaving a one-to-one chat must throw IllegalArgumentException, and the next line checks
		// that the friend is still in it on the backend.
		assertFails(IllegalArgumentException.class, () -> AppRun.await(CurryManagers.chatGroupDaemon.leaveChatGroup(oneToOne), 10000));
		assertTrue(backend.topicMessages().isMember(oneToOne, rooms.friendUid));
	}

	@Test
	public void roomRequiringConsentTakesOneAskAndNoJoin() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "consentrule", true);
		GroupRooms.signIn(backend, "consentrule", "stranger");
		assertEquals(ResultState.REQUIRE_CONSENT, state(rooms.topic));
		assertFails(Exception.class, () -> AppRun.await(CurryManagers.chatGroupService.join(rooms.topic), 10000));
		AppRun.await(CurryManagers.chatGroupDaemon.askJoin(rooms.topic, null), 10000);
		// The first ask, with a null message, is accepted; a second ask fails on the limit even
		// when it carries a message.
		assertFails(ChatGroupAskJoinLimitException.class, () -> AppRun.await(CurryManagers.chatGroupDaemon.askJoin(rooms.topic, "again"), 10000));
		// Only the owner sees and answers the asks.
		assertFails(NotChatGroupOwnerException.class, () -> AppRun.await(CurryManagers.chatGroupDaemon.listAskCandidates(rooms.topic), 10000));
	}

	@Test
	public void fullRoomTurnsNewcomersAway() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "fullrule", false);
		ChatGroupDto room = AppRun.await(CurryManagers.chatGroupDaemon.getChatGroupAsync(rooms.topic), 10000);
		// Tops the room up to 200 members with made-up uids; if getMemberSize() is 2 (owner and
		// friend), this adds crowd-2 through crowd-199, which is 198 entries.
		for (int i = room.getMemberSize(); i < 200; i++) {
			backend.topicMessages().addMember(rooms.topic, "crowd-" + i);
		}
		GroupRooms.signIn(backend, "fullrule", "latecomer");
		assertEquals(ResultState.MEMBER_FULL, state(rooms.topic));

		// The invite screen says so and opens nothing.
		Activity invite = Robolectric.buildActivity(ChatInviteActivity.class,
				ChatInviteActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), room, rooms.board)).setup().get();
		// The tap runs with the latecomer signed in, and the toast is awaited because the check is
		// asynchronous.
		invite.findViewById(R.id.joinChat).performClick();
		GroupRooms.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, "a toast");
		assertEquals("This chat room is full", ShadowToast.getTextOfLatestToast());
		// Null means no activity was started, so tapping join on the full room opened no chat.
		assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * A newcomer taps join on an open room of a board he is not in; while he picks his board alias
	 * the room fills up, so the room refuses him: the waiting dialog goes away and no chat opens.
	 */
	@Test
	public void roomThatFillsDuringBoardJoinDropsWaitingDialog() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "fillrule", false);
		ChatGroupDto room = AppRun.await(CurryManagers.chatGroupDaemon.getChatGroupAsync(rooms.topic), 10000);
		String newcomerUid = GroupRooms.signIn(backend, "fillrule", "newcomer");
		assertEquals(ResultState.ALLOW_JOIN, state(rooms.topic));

		Activity invite = Robolectric.buildActivity(ChatInviteActivity.class,
				ChatInviteActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), room, rooms.board)).setup().get();
		// Replaces the service set that waitFor and inBackground drive, so the join screen and the
		// services it starts keep running while the test waits.
		GroupRooms.bindFileTransfer();
		invite.findViewById(R.id.joinChat).performClick();
		// The invite screen starts the board-join screen, and next() builds that screen from the
		// intent it sent.
		Activity join = GroupRooms.next();
		// The room fills up while he picks his board alias.
		for (int i = room.getMemberSize(); i < 200; i++) {
			backend.topicMessages().addMember(rooms.topic, "crowd-" + i);
		}
		EditText nickname = (EditText) join.findViewById(R.id.guildNicknameEditText);
		// If the nickname field is not yet visible, one tap of positive is taken to bring it up.
		if (!nickname.isShown()) {
			join.findViewById(R.id.positive).performClick();
		}
		nickname.setText("Newcomer");
		join.findViewById(R.id.selectAliasIconView).performClick();
		GroupRooms.answerWithPicture(join);
		// The select-icon button hiding is the sign that the picked picture was accepted as the
		// alias icon.
		GroupRooms.waitFor(() -> !join.findViewById(R.id.selectAliasIconBtn).isShown(), "the alias icon picked");
		join.findViewById(R.id.positive).performClick();
		GroupRooms.waitFor(join::isFinishing, "joined the board");
		// The finished join screen's result is handed to the invite screen by hand, since these
		// separately built activities do not pass it on by themselves.
		shadowOf(invite).receiveResult(join.getIntent(), shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());

		GroupRooms.waitFor(() -> "Invalid request".equals(ShadowToast.getTextOfLatestToast()), "the join refused");
		// The waiting dialog is the one shown last, under id 4, and the next assertion expects it
		// to be gone.
		assertEquals(Integer.valueOf(4), shadowOf(invite).getLastShownDialogId());
		// Robolectric's removeDialog drops the managed dialog without dismissing it.
		assertEquals("the waiting dialog is gone", null, shadowOf(invite).getDialogById(4));
		// The refusal leaves the newcomer out of the room on the backend, and no chat screen is
		// started.
		assertFalse(backend.topicMessages().isMember(rooms.topic, newcomerUid));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void blankRoomNameIsRefused() throws Exception {
		GroupRooms rooms = new GroupRooms(backend, "namerule", false);
		Activity rename = Robolectric.buildActivity(ModifyChatGroupNameActivity.class,
				new android.content.Intent(RuntimeEnvironment.getApplication(), ModifyChatGroupNameActivity.class)
						.putExtra("CHAT_GROUP_TOPIC", rooms.topic)).setup().get();
		((EditText) rename.findViewById(R.id.groupNameEditText)).setText("   ");
		rename.findViewById(R.id.modifyTitleBtn).performClick();
		// A name of only blanks must be refused by the screen itself: the toast appears and the
		// screen stays open.
		AppRun.settle(500);
		assertEquals("This name cannot be used", ShadowToast.getTextOfLatestToast());
		assertFalse(rename.isFinishing());
		// The stored name is still the one GroupRooms gave the room, so nothing was sent.
		assertEquals("namerule", AppRun.await(CurryManagers.chatGroupDaemon.getChatGroupAsync(rooms.topic), 10000).getName());
	}
}

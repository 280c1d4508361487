/*
 * These tests check that the app catches up on what reached the server while it was offline. In
 * the first test, a sender posts a text to a new room while the receiver is offline, and an
 * invitation event is posted for the receiver. The receiver's local copy of the room and its
 * messages is then wiped, and the test waits after login for the text, the room title and the
 * invitation to arrive, and for the server to hold nothing more. The second test delivers the
 * system-event action to a service that is already logged in. The shared ChatServiceRun is
 * destroyed after each test.
 */
package com.obtazo.curry.android.service;

import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.db.Dao;
import com.obtazo.curry.db.MessageDao;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.model.message.sysevent.InviteFriendSysEvent;
import com.obtazo.curry.model.message.sysevent.SysEventMapper;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * After the login the app catches up on what it missed while offline: texts of rooms it
 * does not know yet (getNextSync, listLatest, the room fetched, acknowledge) and system events
 * (offlineSysEventService), also when a push asks for them.
 */
public class CatchUpTest extends AppTest {

	/**
	 * One run per test, destroyed by stopService, so a service never outlives its test.
	 */
	private final ChatServiceRun chat = new ChatServiceRun();

	@After
	public void stopService() {
		chat.destroy();
	}

	@Test
	public void afterLoginMissedTextsOfAnUnknownRoomAndSystemEventsArrive() throws Exception {
		// Each registerByEmail leaves that account signed in, so reading getUid right after it
		// yields that account's uid. The sender is signed in last.
		AppRun.registerByEmail(backend, "away-receiver@example.com");
		String receiverUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, "away-sender@example.com");
		String senderUid = CurryManagers.pref.getUid();
		// createChatGroup blocks, so it runs off the main thread while the looper keeps running.
		ChatGroup chatGroup = ChatServiceRun.inBackground(() -> CurryManagers.chatGroupManager.createChatGroup("away", Collections.singletonList(receiverUid)));
		chat.start();
		ChatServiceRun.waitFor(() -> backend.chat().isOnline(senderUid), "sender logged in");
		CurryManagers.chattingManager.sendTextMessage(chatGroup, "while you were away", Collections.<String>emptyList());
		ChatServiceRun.waitFor(() -> messages(chatGroup).get(0).isSendSuccess(), "send ack");
		// The sender's service stops before the event is posted, so the event waits on the server
		// for the receiver.
		chat.destroy();
		backend.offlineSysEvents().post(receiverUid, SysEventMapper.INSTANCE.encodeStrict(new InviteFriendSysEvent(senderUid, "Sender")));

		// the receiver's device, which has never seen the room nor the sender
		AppRun.registerByEmail(backend, "away-receiver@example.com");
		// Deleting the group's stored messages makes this device start without the text, as if it
		// had never received it.
		MessageDao messageDao = Dao.getInstance(RuntimeEnvironment.getApplication(), null, null, null).messageDao;
		for (DomainMessage message : messages(chatGroup)) {
			messageDao.delete(message.getMessageId());
		}
		// This is awaited with a 10 s limit while the room still exists locally, before the room
		// is deleted.
		AppRun.await(CurryManagers.chattingManager.allowChatGroupReceiveOldAndDeletedMessageAgain(chatGroup.getTopic()), 10000);
		CurryManagers.chatGroupManager.deleteLocalChatGroup(chatGroup);
		// Precondition: the room is unknown before login, so the title checked later must come
		// from the fetched room.
		assertNull(CurryManagers.chatGroupManager.findChatGroupByTopic(chatGroup.getTopic()));

		chat.start();
		ChatServiceRun.waitFor(() -> !messages(chatGroup).isEmpty(), "missed text stored");
		TextMessage received = (TextMessage) messages(chatGroup).get(0);
		assertEquals("while you were away", received.getContent());
		assertEquals(senderUid, received.getSenderId());
		assertEquals("away", CurryManagers.chatGroupManager.findChatGroupByTopic(chatGroup.getTopic()).getTitle());
		// The invitation event turns the sender into a friend in WAIT_CONFIRM state.
		ChatServiceRun.waitFor(() -> waitingConfirm(senderUid), "invitation from the sender");
		// both acknowledged: nothing waits on the server any more
		ChatServiceRun.waitFor(() -> nothingWaiting(), "acknowledged");
	}

	@Test
	public void aPushForSystemEventsFetchesThemWhileLoggedIn() throws Exception {
		AppRun.registerByEmail(backend, "push-inviter@example.com");
		String inviterUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, "push-invitee@example.com");
		String uid = CurryManagers.pref.getUid();
		chat.start();
		ChatServiceRun.waitFor(() -> backend.chat().isOnline(uid) && nothingWaiting(), "logged in and caught up");

		backend.offlineSysEvents().post(uid, SysEventMapper.INSTANCE.encodeStrict(new InviteFriendSysEvent(inviterUid, "Inviter")));
		// an event of a type this app does not know is acknowledged and dropped
		backend.offlineSysEvents().post(uid, "{\"@type\":\"NoSuchSysEvent\"}");
		// The intent carries the same action a push for system events starts the service with.
		chat.startCommand(new Intent(RuntimeEnvironment.getApplication(), ChattingAndroidService.class)
				.setAction(ChattingAndroidService.ACTION_RETRIEVE_OFFLINE_SYS_EVENT));
		ChatServiceRun.waitFor(() -> waitingConfirm(inviterUid), "invitation fetched");
		ChatServiceRun.waitFor(() -> nothingWaiting(), "acknowledged");
	}

	/**
	 * Reads the first 10 messages of the room's topic from offset 0.
	 */
	private static List<DomainMessage> messages(ChatGroup chatGroup) {
		return CurryManagers.chattingManager.listMessagesByChatGroup(chatGroup.getTopic(), 10, 0);
	}

	/**
	 * An unknown friend counts as not waiting, rather than failing.
	 */
	private static boolean waitingConfirm(String uid) {
		Account account = CurryManagers.friendManager.findFriendByFriendId(uid);
		return account != null && account.getFriendState() == Account.FriendState.WAIT_CONFIRM;
	}

	/** Whether the server keeps no message or system event for the signed-in uid, asked as the app asks. */
	private static boolean nothingWaiting() {
		// Both sides are asked with the app's own calls: system events with a limit of 50 off the
		// main thread, then topics awaited for up to 10 s. The && skips the topic query while
		// events remain.
		try {
			return ChatServiceRun.inBackground(() -> CurryManagers.offlineSysEventService.getNextSync(50).getEvents().isEmpty())
					&& AppRun.await(CurryManagers.topicMessageService.getNextSync(), 10000).getTopics().isEmpty();
		} catch (Exception e) {
			// BooleanSupplier cannot throw checked exceptions, so failures are rethrown as
			// AssertionError and fail the waiting test.
			throw new AssertionError(e);
		}
	}
}

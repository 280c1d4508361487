package com.obtazo.curry.chat;

import android.app.NotificationManager;
import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.model.message.sysevent.InviteFriendSysEvent;
import com.obtazo.curry.model.message.sysevent.SysEventMapper;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.start.AppServices;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import backend.ChatDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the other member online at the same time: his device (ChatDevice on the stand-in
 * chat endpoint) sends a message that the app receives over its socket, stores, acknowledges and
 * notifies on the status bar (with the sender's alias outside any board); a system event for the
 * user arrives the same way, is applied and acknowledged. Live statuses are
 * ChatStatusTest: the app's singletons outlive one test.
 */
public class ChatLiveTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	public void messageOfTheOtherMemberArrivesLiveStoredAckedAndNotified() throws Exception {
		String[] ids = services.senderWithGroup(backend, "live");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		try (ChatDevice other = ChatDevice.connect(backend, ids[0])) {
			String messageId = other.sendText(chatGroup.getTopic(),
					MessageProcessor.getInstance().encode(TextMessage.createBySender("are you there?", Collections.<String>emptyList())));
			services.waitFor(() -> !AppServices.messages(chatGroup).isEmpty(), "message received live");
			TextMessage received = (TextMessage) AppServices.messages(chatGroup).get(0);
			assertEquals(messageId, received.getMessageId());
			assertEquals("are you there?", received.getContent());
			assertEquals(ids[0], received.getSenderId());
			services.waitFor(() -> backend.topicMessages().unreceivedCount(ids[1]) == 0, "receipt acknowledged");
			NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			services.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), "status-bar notification");
		}
	}

	@Test
	public void systemEventArrivesLiveAppliedAndAcked() throws Exception {
		String[] ids = services.senderWithGroup(backend, "event");
		// past the catch-up after the login, so only the live frame can bring the event
		AppRun.settle(1000);
		backend.offlineSysEvents().post(ids[1], SysEventMapper.INSTANCE.encodeStrict(new InviteFriendSysEvent(ids[0], "Receiver")));
		services.waitFor(() -> {
			Account inviter = CurryManagers.friendManager.findFriendByFriendId(ids[0]);
			return inviter != null && inviter.getFriendState() == Account.FriendState.WAIT_CONFIRM;
		}, "invitation applied");
		services.waitFor(() -> backend.offlineSysEvents().waitingCount(ids[1]) == 0, "event acknowledged");
	}
}

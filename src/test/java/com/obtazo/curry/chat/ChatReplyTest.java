/*
 * Drives Reply end to end: a text from the other member (ids[0]) is received into the group, the
 * chat is opened and the second long-press item, Reply, is clicked. The intent that starts is
 * replayed into CreateChatGroupActivity, and the test waits for it to finish. The intent it then
 * started must open a ChattingActivity for a one-to-one group whose server membership is exactly
 * the two users. The long-press and receive helpers are shared with ChatMessageActionsTest.
 */
package com.obtazo.curry.chat;

import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import static com.obtazo.curry.chat.ChatMessageActionsTest.longPress;
import static com.obtazo.curry.chat.ChatMessageActionsTest.openChat;
import static com.obtazo.curry.chat.ChatMessageActionsTest.receiveText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reply in the long-press menu of the other member's message opens the one-to-one chat
 * with that member, which the server finds or creates. (Its own class: a chat test wants its own
 * app run, and ChatMessageActionsTest holds the other menu items'.)
 */
public class ChatReplyTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	public void replyOpensOneToOneChatWithSender() throws Exception {
		// senderWithGroup returns the other member's uid at index 0, the user's at 1 and the group
		// topic at 2, as the membership check at the end relies on.
		String[] ids = services.senderWithGroup(backend, "reply");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		DomainMessage message = receiveText(backend, services, ids[0], chatGroup);
		ChattingActivity chat = openChat(services, chatGroup);

		assertEquals("Reply", longPress(services, chat, message).get(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A one-slot array lets the lambda pass the polled intent out, since a lambda may only
		// capture effectively final locals; each getNextStartedActivity call takes the intent it
		// returns off the queue.
		Intent[] started = new Intent[1];
		services.waitFor(() -> (started[0] = shadowOf(chat).getNextStartedActivity()) != null, "reply started");
		// Robolectric does not launch started activities by itself, so the Reply intent is
		// replayed into a real CreateChatGroupActivity here.
		CreateChatGroupActivity create = Robolectric.buildActivity(CreateChatGroupActivity.class, started[0]).setup().get();
		services.waitFor(create::isFinishing, "one-to-one chat found or created");

		Intent opened = shadowOf(create).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), opened.getComponent().getClassName());
		String topic = opened.getStringExtra(ChattingActivity.CHAT_GROUP_TOPIC);
		assertTrue(CurryManagers.chatGroupManager.findChatGroupByTopic(topic).isOneToOne());
		// Set equality makes the check independent of order and fails if the server holds any
		// extra member or lacks either user.
		assertEquals(new HashSet<String>(Arrays.asList(ids[0], ids[1])), backend.topicMessages().members(topic));
	}
}

package com.obtazo.curry.chat;

import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What one uid sends over the app's ChattingClient and chat socket reaches the
 * other member, whose app stores it on login (the endpoint keeps it for members offline). (The
 * picture is ChatPictureTest: the app's singletons outlive one test.) One app plays both
 * users in turn: the receiver's device is the same app signed in as the receiver, without the
 * sender's local copies.
 */
public class ChatMessagingTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	public void textFromOneUidReachesTheOther() throws Exception {
		String[] ids = services.senderWithGroup(backend, "text");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		CurryManagers.chattingManager.sendTextMessage(chatGroup, "hello there", Collections.<String>emptyList());
		services.waitFor(() -> AppServices.messages(chatGroup).get(0).isSendSuccess(), "send ack");

		services.becomeReceiver(backend, "text", ids[0], chatGroup);
		TextMessage received = (TextMessage) AppServices.messages(chatGroup).get(0);
		assertEquals("hello there", received.getContent());
		assertEquals(ids[1], received.getSenderId());
	}
}

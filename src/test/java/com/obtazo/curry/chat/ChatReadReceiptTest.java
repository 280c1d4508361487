package com.obtazo.curry.chat;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;
import com.obtazo.future.IFuture;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import backend.ChatDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app reports the messages its user has read (in one batch about a second later) and
 * the server counts the reader, but not for the user's own messages; a message deleted for the
 * user stays deleted when the history is fetched again (the server answers it deleted for him).
 */
public class ChatReadReceiptTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	public void readsAreCountedAndDeletesStayDeleted() throws Exception {
		String[] ids = services.senderWithGroup(backend, "receipts");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		try (ChatDevice other = ChatDevice.connect(backend, ids[0])) {
			other.sendText(chatGroup.getTopic(),
					MessageProcessor.getInstance().encode(TextMessage.createBySender("read me", Collections.<String>emptyList())));
			services.waitFor(() -> AppServices.messages(chatGroup).size() > 0, "message received");
		}
		CurryManagers.chattingManager.sendTextMessage(chatGroup, "mine", Collections.<String>emptyList());
		services.waitFor(() -> text(chatGroup, "mine") != null && text(chatGroup, "mine").isSendSuccess(), "own message sent");
		DomainMessage received = text(chatGroup, "read me");
		DomainMessage own = text(chatGroup, "mine");
		long receivedServerId = received.getServerId().resolveRealServerId();

		CurryManagers.chattingManager.markMessageAsReaded(own);
		IFuture<Void> reported = CurryManagers.chattingManager.markMessageAsReaded(received);
		// the batch goes out a second later
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		AppRun.await(reported, 10000);
		assertEquals(1, backend.chatGroups().readerCount(chatGroup.getTopic(), receivedServerId));
		assertEquals(0, backend.chatGroups().readerCount(chatGroup.getTopic(), own.getServerId().resolveRealServerId()));
		assertTrue(CurryManagers.chattingManager.findMessage(received.getMessageId()).isReadMark());

		CurryManagers.chattingManager.deleteMessage(received);
		services.waitFor(() -> backend.chatGroups().isDeletedFor(ids[1], chatGroup.getTopic(), receivedServerId), "deleted for me on the server");
		// as on another device of the user: no local record of the deletion, history fetched again
		AppRun.await(CurryManagers.chattingManager.allowChatGroupReceiveOldAndDeletedMessageAgain(chatGroup.getTopic()), 10000);
		AppRun.await(new TopicMessageOnDemandLoader(chatGroup, 10).loadLatest(), 10000);
		assertEquals(1, AppServices.messages(chatGroup).size());
		assertEquals(own.getMessageId(), AppServices.messages(chatGroup).get(0).getMessageId());
	}

	private static DomainMessage text(ChatGroup chatGroup, String content) {
		for (DomainMessage message : AppServices.messages(chatGroup)) {
			if (message instanceof TextMessage && content.equals(((TextMessage) message).getContent())) {
				return message;
			}
		}
		return null;
	}
}

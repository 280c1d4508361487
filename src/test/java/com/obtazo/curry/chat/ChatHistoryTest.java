package com.obtazo.curry.chat;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.db.Dao;
import com.obtazo.curry.db.MessageDao;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * History that is not on the device comes from the server page by page, newest first:
 * the latest page, then each older page from the oldest message fetched; after an empty page
 * nothing more is asked.
 */
public class ChatHistoryTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	public void olderMessagesArriveInPages() throws Exception {
		String[] ids = services.senderWithGroup(backend, "history");
		ChatGroup chatGroup = groupWithOneTwoThreeSent(ids);
		// a new device of the same user: none of the history is on it
		MessageDao messageDao = Dao.getInstance(RuntimeEnvironment.getApplication(), null, null, null).messageDao;
		for (DomainMessage message : AppServices.messages(chatGroup)) {
			messageDao.delete(message.getMessageId());
		}
		AppRun.await(CurryManagers.chattingManager.allowChatGroupReceiveOldAndDeletedMessageAgain(chatGroup.getTopic()), 10000);

		TopicMessageOnDemandLoader loader = new TopicMessageOnDemandLoader(chatGroup, 2);
		AppRun.await(loader.loadLatest(), 10000);
		assertEquals(Arrays.asList("two", "three"), texts(chatGroup));
		loader.loadEarliest();
		services.waitFor(() -> texts(chatGroup).size() == 3, "older page");
		assertEquals(Arrays.asList("one", "two", "three"), texts(chatGroup));
		assertEquals(ids[1], AppServices.messages(chatGroup).get(0).getSenderId());
		assertEquals(true, AppServices.messages(chatGroup).get(0).isSendSuccess());
	}

	@Test
	public void archivedMessagesComeBeforeNewerOnes() throws Exception {
		String[] ids = services.senderWithGroup(backend, "archive");
		ChatGroup chatGroup = groupWithOneTwoThreeSent(ids);
		// the oldest message moves to the archive; a page reaching past the live ones shows it first
		MessageDao messageDao = Dao.getInstance(RuntimeEnvironment.getApplication(), null, null, null).messageDao;
		messageDao.archiveMessages(chatGroup.getTopic(), 3, 2, 10000);
		assertEquals(Arrays.asList("one", "two", "three"), texts(chatGroup));
	}

	private ChatGroup groupWithOneTwoThreeSent(String[] ids) throws Exception {
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		for (String text : new String[] { "one", "two", "three" }) {
			CurryManagers.chattingManager.sendTextMessage(chatGroup, text, Collections.<String>emptyList());
			services.waitFor(() -> texts(chatGroup).contains(text)
					&& AppServices.messages(chatGroup).stream().allMatch(DomainMessage::isSendSuccess), "sent " + text);
		}
		return chatGroup;
	}

	private static List<String> texts(ChatGroup chatGroup) {
		List<String> texts = new ArrayList<String>();
		for (DomainMessage message : AppServices.messages(chatGroup)) {
			if (message instanceof TextMessage) {
				texts.add(((TextMessage) message).getContent());
			}
		}
		return texts;
	}
}

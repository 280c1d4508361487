package com.obtazo.curry.android.service;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.ServerInfo;
import com.obtazo.curry.client.layer.EpFrameLayerSelector;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.util.ServerTime;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.ChatDevice;

import static com.obtazo.curry.android.service.KeepConnectionAndroidService.ConnectionState.LOGINED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ChattingAndroidService keeps the chat connection: the endpoint /nodeService/endpoints
 * lists, the LiteSecure layer, login, heartbeats, reconnection and the resending of texts the
 * endpoint did not acknowledge, against the backend's chat endpoint; after five connections within
 * two minutes it falls back to the SSL layer and chats over it; a connection that completes
 * after the service is destroyed is left alone; without an account the service stops at once.
 */
public class ChatConnectionTest extends AppTest {

	private final ChatServiceRun chat = new ChatServiceRun();
	/** The other member of the group onlineSenderWithGroup made. */
	private String receiverUid;

	@After
	public void stopService() {
		chat.destroy();
		backend.chat().answerHeartbeats(true);
	}

	@Test
	public void connectsToTheListedEndpointLogsInHeartbeatsAndReconnects() throws Exception {
		AppRun.registerByEmail(backend, "keep@example.com");
		String uid = CurryManagers.pref.getUid();
		chat.start();
		ChatServiceRun.waitFor(() -> backend.chat().isOnline(uid) && ChatServiceRun.lastConnectionState() == LOGINED, "logged in");
		List<ServerInfo> saved = CurryManagers.pref.listEndPointServers();
		assertEquals(new ServerInfo(backend.chat().host(), backend.chat().port()), saved.get(0));
		assertEquals("127.0.0.1", CurryManagers.pref.getMyIP());

		// a heartbeat the endpoint leaves unanswered for 30 s drops the connection; the reconnect alarm brings it back
		backend.chat().answerHeartbeats(false);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		ChatServiceRun.waitFor(() -> backend.chat().heartbeatsOf(uid) == 1, "first heartbeat");
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		ChatServiceRun.waitFor(() -> !backend.chat().isOnline(uid), "dropped after the heartbeat timeout");
		chat.fireAlarm(ChatServiceRun.ACTION_RECONNECT);
		ChatServiceRun.waitFor(() -> backend.chat().isOnline(uid), "logged in again");

		backend.chat().answerHeartbeats(true);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		ChatServiceRun.waitFor(() -> !ServerTime.getInstance().neverAdjusted(), "heartbeat answered");
		assertEquals(2, backend.chat().heartbeatsOf(uid));
		assertTrue(backend.chat().isOnline(uid));
	}

	@Test
	public void reconnectsWhenTheEndpointDropsTheConnection() throws Exception {
		AppRun.registerByEmail(backend, "dropped@example.com");
		String uid = CurryManagers.pref.getUid();
		chat.start();
		ChatServiceRun.waitFor(() -> backend.chat().isOnline(uid), "logged in");
		backend.chat().disconnect(uid);
		chat.fireAlarm(ChatServiceRun.ACTION_RECONNECT);
		ChatServiceRun.waitFor(() -> backend.chat().isOnline(uid) && ChatServiceRun.lastConnectionState() == LOGINED, "logged in again");
	}

	/** Registers name-receiver and name-sender, who makes a group of both and comes online: the group. */
	private ChatGroup onlineSenderWithGroup(String name) throws Exception {
		AppRun.registerByEmail(backend, name + "-receiver@example.com");
		receiverUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, name + "-sender@example.com");
		ChatGroup chatGroup = ChatServiceRun.inBackground(() -> CurryManagers.chatGroupManager.createChatGroup(name, Collections.singletonList(receiverUid)));
		chat.start();
		ChatServiceRun.waitFor(() -> backend.chat().isOnline(CurryManagers.pref.getUid()), "logged in");
		return chatGroup;
	}

	@Test
	public void resendsATextTheEndpointDidNotAcknowledge() throws Exception {
		ChatGroup chatGroup = onlineSenderWithGroup("resend");
		String uid = CurryManagers.pref.getUid();

		backend.chat().loseNextSendText(uid);
		CurryManagers.chattingManager.sendTextMessage(chatGroup, "second try", Collections.<String>emptyList());
		DomainMessage sent = CurryManagers.chattingManager.listMessagesByChatGroup(chatGroup.getTopic(), 1, 0).get(0);
		ChatServiceRun.waitFor(() -> CurryManagers.chattingManager.listMessagesByChatGroup(chatGroup.getTopic(), 1, 0).get(0).isSendSuccess(),
				"acknowledged after the resend");
		assertEquals(sent.getMessageId(), CurryManagers.chattingManager.listMessagesByChatGroup(chatGroup.getTopic(), 1, 0).get(0).getMessageId());
	}

	@Test
	public void afterFiveConnectionsWithinTwoMinutesItChatsOverTheSslLayer() throws Exception {
		ChatGroup chatGroup = onlineSenderWithGroup("ssl");
		String uid = CurryManagers.pref.getUid();
		EpFrameLayerSelector.INSTANCE.setSelectRule(EpFrameLayerSelector.SelectRule.DEFAULT);
		// five LiteSecure reconnections, then the sixth within two minutes goes over SSL
		for (int i = 0; i < 6; i++) {
			backend.chat().disconnect(uid);
			chat.fireAlarm(ChatServiceRun.ACTION_RECONNECT);
			ChatServiceRun.waitFor(() -> backend.chat().isOnline(uid) && ChatServiceRun.lastConnectionState() == LOGINED, "logged in again");
		}
		assertEquals("SSL", ChatServiceRun.lastConnectionEvent(KeepConnectionAndroidService.ConnectionState.KEY_LAYER_TYPE));

		CurryManagers.chattingManager.sendTextMessage(chatGroup, "over ssl", Collections.<String>emptyList());
		ChatServiceRun.waitFor(() -> CurryManagers.chattingManager.listMessagesByChatGroup(chatGroup.getTopic(), 1, 0).get(0).isSendSuccess(), "send ack");
		try (ChatDevice other = ChatDevice.connect(backend, receiverUid)) {
			other.sendText(chatGroup.getTopic(), MessageProcessor.getInstance().encode(TextMessage.createBySender("ssl back", Collections.<String>emptyList())));
			// the app's ReceiveAck of the ReceiveText, once stored, clears it on the endpoint
			ChatServiceRun.waitFor(() -> backend.topicMessages().unreceivedCount(uid) == 1, "sent to the app");
			ChatServiceRun.waitFor(() -> backend.topicMessages().unreceivedCount(uid) == 0, "received over SSL");
		}
	}

	@Test
	public void connectionCompletingAfterDestroyIsLeftAlone() throws Exception {
		AppRun.registerByEmail(backend, "late@example.com");
		String uid = CurryManagers.pref.getUid();
		chat.start();
		ChatServiceRun.waitFor(() -> ChatServiceRun.lastConnectionState() == KeepConnectionAndroidService.ConnectionState.SERVER_SELECTED,
				"endpoint picked");
		// the main looper stands still now: the handshake needs none, and its onConnected waits in the queue
		long deadline = System.currentTimeMillis() + 20000;
		while (!backend.chat().isAuthenticated(uid)) {
			assertTrue("no handshake", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
		Thread.sleep(300);
		chat.destroy();
		AppRun.settle(500);
		assertFalse(backend.chat().isOnline(uid));
	}

	@Test
	public void withoutAnAccountTheServiceStopsWithoutConnecting() throws Exception {
		ChattingAndroidService service = chat.start();
		AppRun.settle(300);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(KeepConnectionAndroidService.ConnectionState.PREPARE, ChatServiceRun.lastConnectionState());
	}
}

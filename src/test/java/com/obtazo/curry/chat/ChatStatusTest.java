package com.obtazo.curry.chat;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.status.model.ChatStatusMapper;
import com.obtazo.curry.status.model.EnterGroupStatus;
import com.obtazo.curry.status.model.ReceivedStatus;
import com.obtazo.curry.status.model.TypingStatus;
import com.obtazo.curry.status.view.ChatStatusView;
import com.obtazo.curry.status.view.EnterGroupStatusSender;
import com.obtazo.curry.util.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.ChatDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the other member online at the same time (his device is ChatDevice on the stand-in
 * chat endpoint): the app and the device exchange live statuses (entered, typing), which the
 * endpoint passes on without keeping them; entering is sent at most once in 30 s.
 */
public class ChatStatusTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	public void statusesPassBetweenOnlineMembers() throws Exception {
		String[] ids = services.senderWithGroup(backend, "status");
		String topic = ids[2];
		try (ChatDevice other = ChatDevice.connect(backend, ids[0])) {
			// entering the chat tells the others once; again within 30 s sends nothing
			EnterGroupStatusSender.getInstance().send(topic);
			JsonNode[] entered = new JsonNode[1];
			services.waitFor(() -> (entered[0] = other.next("ReceiveLiteText")) != null, "entered status at the other member");
			assertEquals(ids[1], entered[0].path("senderUid").asText());
			assertTrue(ChatStatusMapper.getInstance().decode(entered[0].path("data").asText()) instanceof EnterGroupStatus);
			EnterGroupStatusSender.getInstance().send(topic);
			AppRun.settle(1000);
			assertNull(other.next("ReceiveLiteText"));

			// the other member types: the app broadcasts it and the chat's status view shows it
			other.sendLiteText(topic, ChatStatusMapper.getInstance().encode(new TypingStatus()));
			Application app = (Application) RuntimeEnvironment.getApplication();
			services.waitFor(() -> statusBroadcast(app) != null, "typing status broadcast");
			ReceivedStatus status = (ReceivedStatus) statusBroadcast(app).getSerializableExtra("com.obtazo.curry.chat.model.KEY_STATUS");
			assertEquals(ids[0], status.getSenderUid());
			ChatStatusView view = new ChatStatusView(app);
			view.init(ImageLoader.createUnmanagedImageLoader(app, "status", "status"), false);
			assertEquals(View.INVISIBLE, view.getVisibility());
			view.onReceivedStatus(status, CurryManagers.chatGroupManager.findChatGroupByTopic(topic));
			assertEquals(View.VISIBLE, view.getVisibility());
		}
	}

	private static Intent statusBroadcast(Application app) {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		for (Intent intent : broadcasts) {
			if ("com.obtazo.curry.chat.model.STATUS_EVENT".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}
}

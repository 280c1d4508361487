package com.obtazo.curry.chat;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.android.service.FileTransferAndroidService;
import com.obtazo.curry.chat.widget.ChattingWidget;
import com.obtazo.curry.chat.widget.EmojiWidget;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.MessageInfo;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.message.model.StickerMessage;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.start.AppServices;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.ChatDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sticker picked in the conversation's sticker panel is sent to the other member (online
 * on his device, ChatDevice) and kept among the user's favorite stickers; a sticker he sends back
 * is stored as a sticker message, and one the app does not know is fetched from the server.
 */
public class ChatStickerTest extends AppTest {

	private final AppServices services = new AppServices();

	@BeforeClass
	public static void setUpBackend() throws Exception {
		backend.stickers().addItem("owls", "hot", "Owls", null, null, null, 2);
	}

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	public void pickedStickerReachesTheOtherMember() throws Exception {
		String[] ids = services.senderWithGroup(backend, "sticker");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		Application app = (Application) RuntimeEnvironment.getApplication();
		FileTransferAndroidService fileTransfer = services.start(FileTransferAndroidService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferAndroidService.class),
				fileTransfer.onBind(new Intent()));
		ActivityController<ChattingActivity> screen = Robolectric.buildActivity(ChattingActivity.class,
				new ChattingActivity.CreateIntent(app, chatGroup.getTopic())).setup();
		ChattingActivity chat = screen.get();
		AppRun.settle(500);
		// the room opens with no error toast, and the sticker order holds no empty code
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(CurryManagers.stickerManager.listCategoriesByOrder().contains(""));

		try (ChatDevice other = ChatDevice.connect(backend, ids[0])) {
			// a tap on a sticker of the panel
			EmojiWidget panel = (EmojiWidget) chat.widgetManager.get(ChattingWidget.Widget.EMOJI);
			Field listener = EmojiWidget.class.getDeclaredField("onStickerSelectListener");
			listener.setAccessible(true);
			((EmojiWidget.OnSelectListener) listener.get(panel)).onSelect("cats_2", null);

			JsonNode[] received = new JsonNode[1];
			services.waitFor(() -> (received[0] = other.next("ReceiveText")) != null, "sticker at the other member");
			DomainMessage decoded = MessageProcessor.getInstance().decode(received[0].path("data").asText(),
					MessageInfo.createMessageInfo(chatGroup.getTopic(), ids[1]));
			assertEquals("cats_2", ((StickerMessage) decoded).getCode());
			assertTrue(CurryManagers.pref.getFavoriteStickers().contains("cats_2"));

			other.sendText(chatGroup.getTopic(), MessageProcessor.getInstance().encode(StickerMessage.createBySender("dogs_1")));
			services.waitFor(() -> stickers(chatGroup).contains("dogs_1"), "sticker from the other member stored");
			assertTrue(stickers(chatGroup).contains("cats_2"));

			// with the conversation closed, a sticker the app does not know is fetched as it arrives
			screen.pause().stop().destroy();
			assertNull(CurryManagers.stickerManager.findLocalStickerPackageByStickerCode("owls_2"));
			other.sendText(chatGroup.getTopic(), MessageProcessor.getInstance().encode(StickerMessage.createBySender("owls_2")));
			services.waitFor(() -> CurryManagers.stickerManager.findLocalStickerPackageByStickerCode("owls_2") != null,
					"unknown sticker fetched");
		}
	}

	private static String stickers(ChatGroup chatGroup) {
		StringBuilder codes = new StringBuilder();
		for (DomainMessage message : AppServices.messages(chatGroup)) {
			if (message instanceof StickerMessage) {
				codes.append(((StickerMessage) message).getCode()).append(' ');
			}
		}
		return codes.toString();
	}
}

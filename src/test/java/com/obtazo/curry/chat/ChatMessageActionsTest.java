/*
 * Checks the long-press menu of a received message in ChattingActivity. The other member's
 * ChatDevice sends a text; the chat screen is then opened with the file transfer service bound,
 * and items of the latest alert dialog are clicked by their index. Copy is checked on the
 * clipboard; delete is checked in the local store and in the backend's per-member deletion record.
 * receiveText, openChat and longPress are static, so other chat tests can share them.
 */
package com.obtazo.curry.chat;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.android.service.FileTransferAndroidService;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.ChatDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Long-pressing a message of the other member in the conversation (the chat's creator
 * holds it) offers reply, forward, copy, delete, report and block in the menu's order; copy puts
 * the text on the clipboard, delete removes it on this device and, for this member only, on the
 * server.
 */
public class ChatMessageActionsTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	public void longPressMenuCopiesAndDeletesForMeOnly() throws Exception {
		// ids holds the other member's uid first, this device's uid second and the group topic
		// third.
		String[] ids = services.senderWithGroup(backend, "actions");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		DomainMessage message = receiveText(backend, services, ids[0], chatGroup);
		Application app = (Application) RuntimeEnvironment.getApplication();
		ChattingActivity chat = openChat(services, chatGroup);

		// Given this order, index 2 is Copy and index 3 is Delete message in the clicks below.
		assertEquals(Arrays.asList("Forward", "Reply", "Copy", "Delete message", "Report", "Block"), longPress(services, chat, message));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("lunch at one", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// A fresh menu is opened; longPress waits for a dialog other than the one already clicked.
		longPress(services, chat, message);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertNull(CurryManagers.chattingManager.findMessage(message.getMessageId()));
		// resolveRealServerId gives the id under which the backend records the deletion.
		long serverId = message.getServerId().resolveRealServerId();
		services.waitFor(() -> backend.chatGroups().isDeletedFor(ids[1], chatGroup.getTopic(), serverId), "deleted for me on the server");
		// The other member's copy on the server stays undeleted.
		assertTrue(!backend.chatGroups().isDeletedFor(ids[0], chatGroup.getTopic(), serverId));
	}

	/** The other member sends a text to the group; returns it as stored here. */
	static DomainMessage receiveText(Backend backend, AppServices services, String otherUid, ChatGroup chatGroup) throws Exception {
		// try-with-resources closes the other device once the message has arrived here.
		try (ChatDevice other = ChatDevice.connect(backend, otherUid)) {
			other.sendText(chatGroup.getTopic(),
					MessageProcessor.getInstance().encode(TextMessage.createBySender("lunch at one", Collections.<String>emptyList())));
			services.waitFor(() -> !AppServices.messages(chatGroup).isEmpty(), "message received");
		}
		// The group holds only this message, so index 0 is it.
		return AppServices.messages(chatGroup).get(0);
	}

	public static ChattingActivity openChat(AppServices services, ChatGroup chatGroup) throws Exception {
		Application app = (Application) RuntimeEnvironment.getApplication();
		FileTransferAndroidService fileTransfer = services.start(FileTransferAndroidService.class);
		// Registers the started service's binder with the shadow application, so a bindService
		// call for that component connects to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileTransferAndroidService.class),
				fileTransfer.onBind(new Intent()));
		// setup runs the activity through create, start and resume before the chat is used.
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, new ChattingActivity.CreateIntent(app, chatGroup.getTopic()))
				.setup().get();
		AppRun.settle(500);
		return chat;
	}

	/** Long-presses the message and returns the labels of the menu shown. */
	static List<String> longPress(AppServices services, ChattingActivity chat, DomainMessage message) throws Exception {
		// The dialog showing now is remembered, so the wait below ends only when a new one
		// appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		chat.onMessageLongClick(message);
		services.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, "long-press menu shown");
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> labels = new ArrayList<String>();
		// Labels are read from the dialog's list adapter in the order shown.
		for (int i = 0; i < items.getCount(); i++) {
			labels.add(items.getItem(i).toString());
		}
		return labels;
	}
}

/*
 * Exercises the notification receivers and the storage-mount receiver against a registered user
 * and a friend. The chats helper registers both, creates chats with the friend, and stores the
 * friend's uid in a static field that picture reads. Notifications are looked up by their type's
 * ordinal, which serves as their id. In the picture test, a message notification is posted, the
 * picture file is written, and then a message update is broadcast; the intent service this starts
 * is run by hand until the notification turns big-picture. The send-failed tests count chats
 * through the notification text, and the mount test reads back the event the receiver broadcasts.
 */
package com.obtazo.curry.android;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.MessageEventIntentService;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.AbstractMediaMessage;
import com.obtazo.curry.message.model.GeneratedServerId;
import com.obtazo.curry.message.model.MessageInfo;
import com.obtazo.curry.message.model.PictureMessage;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.storage.ExternalMediaMountBroadcastReceiver;
import com.obtazo.curry.storage.MediaMountEvent;
import com.obtazo.curry.storage.aws.S3EndPointPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture notification turns big-picture once its file is stored
 * (MessageEventBroadcastReceiver, MessageEventIntentService); swiping the "send failed"
 * notification away forgets its chats (DeleteNotificationReceiver); storage mounts and unmounts
 * reach the app (ExternalMediaMountBroadcastReceiver).
 */
public class NotificationReceiversTest extends AppTest {

	/**
	 * The value Notification.EXTRA_TEMPLATE holds for a big-picture notification; it is compared
	 * as a string rather than by class.
	 */
	private static final String BIG_PICTURE = "android.app.Notification$BigPictureStyle";

	/**
	 * Set by chats and used as the sender in the picture test, so chats must run before picture.
	 */
	private static String friendUid;

	private static Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	private static Notification posted(NotifyManager.NotificationType type) {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are found by the ordinal of their type, so a notification posted under any
		// other id would not be seen here.
		return shadowOf(manager).getNotification(type.ordinal());
	}

	/** Chats with the given titles of the signed-in user and a friend (friendUid). */
	private static List<ChatGroup> chats(Backend backend, String name, String... titles) throws Exception {
		// The friend is registered first and the user last, so afterwards the stored uid is the
		// user's and the chats are created by the user.
		AppRun.registerByEmail(backend, name + "-friend@example.com");
		friendUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, name + "@example.com");
		List<ChatGroup> chatGroups = new ArrayList<ChatGroup>();
		for (String title : titles) {
			// createChatGroup runs on a background thread through AppServices.inBackground, which
			// hands back the created group.
			chatGroups.add(AppServices.inBackground(() -> CurryManagers.chatGroupManager.createChatGroup(title, Collections.singletonList(friendUid))));
		}
		return chatGroups;
	}

	private static PictureMessage picture(ChatGroup chatGroup, String senderUid) {
		// A random name gives each message its own local file, so files from different pictures
		// never collide.
		String name = UUID.randomUUID() + ".jpg";
		PictureMessage message = PictureMessage.create("s" + name, name, 1000, 64, 48, 64, 48, "look", S3EndPointPicker.DEFAULT_S3_END_POINT);
		// The message gets a random id, the chat's topic and a server id taken from the current
		// time.
		message.setMessageInfo(new MessageInfo(UUID.randomUUID().toString(), chatGroup.getTopic(), new Date(), senderUid,
				GeneratedServerId.providedByServer(System.currentTimeMillis())));
		return message;
	}

	@Test
	public void pictureNotificationTurnsBigPictureOnceTheFileIsStored() throws Exception {
		ChatGroup chatGroup = chats(backend, "pictures", "pictures").get(0);
		PictureMessage message = picture(chatGroup, friendUid);
		// as ChattingManager.notifyOnStatusBar posts a received message, before its file is downloaded
		CurryManagers.notifyManager.notifyNewMsgOnStatusBarWithStyle(message, 1, false, "Friend");
		waitFor(() -> posted(NotifyManager.NotificationType.NEW_MESSAGE) != null, "message notification");
		// No file is stored yet, so the first notification must not use the big-picture style.
		assertNotEquals(BIG_PICTURE, posted(NotifyManager.NotificationType.NEW_MESSAGE).extras.getString(Notification.EXTRA_TEMPLATE));

		File file = message.getAssetLocalKeyPath().toFile(CurryManagers.curryFileService);
		file.getParentFile().mkdirs();
		// The bitmap is 64 by 48, the same size given to the message.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Drains the services started so far, so the next one read is the one started by the
		// broadcast below.
		while (shadowOf(app()).getNextStartedService() != null) {
		}
		// The broadcast reaches the receiver on the main looper, which is why the looper is idled
		// before the started service is read.
		CurryManagers.broadcastManager.broadcastMessageUpdate(message);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(MessageEventIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records a started service, so the service is built and given a start
		// command by hand.
		Robolectric.buildService(MessageEventIntentService.class, started).create().startCommand(0, 1);
		waitFor(() -> BIG_PICTURE.equals(posted(NotifyManager.NotificationType.NEW_MESSAGE).extras.getString(Notification.EXTRA_TEMPLATE)),
				"big-picture notification");
	}

	@Test
	public void swipingTheSendFailedNotificationAwayForgetsItsChats() throws Exception {
		// Two chats, so the count in the text shows whether the first failure is still remembered.
		List<ChatGroup> chatGroups = chats(backend, "failing", "first", "second");
		String uid = CurryManagers.pref.getUid();
		List<AbstractMediaMessage> first = Collections.<AbstractMediaMessage>singletonList(picture(chatGroups.get(0), uid));
		CurryManagers.notifyManager.notifyMessageSendFailed(first);
		Notification notification = posted(NotifyManager.NotificationType.MSG_SEND_FAILED);
		String oneChat = String.format(app().getString(R.string.message_send_failed_text), 1);
		assertEquals(oneChat, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Running the notification's own delete intent through the receiver clears the remembered
		// chats, so the next failure in the second chat counts as 1, not 2.
		new DeleteNotificationReceiver().onReceive(app(), shadowOf(notification.deleteIntent).getSavedIntent());
		CurryManagers.notifyManager.notifyMessageSendFailed(Collections.<AbstractMediaMessage>singletonList(picture(chatGroups.get(1), uid)));
		assertEquals(oneChat, posted(NotifyManager.NotificationType.MSG_SEND_FAILED).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// another notification's delete intent leaves the list as it is
		new DeleteNotificationReceiver().onReceive(app(), DeleteNotificationReceiver.createIntent(app(), NotifyManager.NotificationType.NEW_MESSAGE));
		CurryManagers.notifyManager.notifyMessageSendFailed(first);
		assertEquals(String.format(app().getString(R.string.message_send_failed_text), 2),
				posted(NotifyManager.NotificationType.MSG_SEND_FAILED).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void sendFailedNotificationIsPostedWhenOneOfTheChatsIsGone() throws Exception {
		List<ChatGroup> chatGroups = chats(backend, "leaving", "kept", "gone");
		String uid = CurryManagers.pref.getUid();
		// Cancelling first clears the remembered chats, so the count below covers only this test's
		// two failures.
		CurryManagers.notifyManager.cancelMessageSendFailedNotification();
		AppServices.inBackground(() -> {
			// The second chat is deleted locally before its failure is reported.
			CurryManagers.chatGroupManager.deleteLocalChatGroup(chatGroups.get(1));
			return null;
		});
		// a failed send in each chat, one of which has been left since
		CurryManagers.notifyManager.notifyMessageSendFailed(Arrays.<AbstractMediaMessage>asList(picture(chatGroups.get(0), uid), picture(chatGroups.get(1), uid)));
		Notification notification = posted(NotifyManager.NotificationType.MSG_SEND_FAILED);
		// The text still counts both chats, including the one that is gone.
		assertEquals(String.format(app().getString(R.string.message_send_failed_text), 2),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification must still carry exactly one action, even though one of its chats is
		// gone.
		assertEquals(1, notification.actions.length);
		CurryManagers.notifyManager.cancelMessageSendFailedNotification();
	}

	@Test
	public void storageMountAndUnmountReachTheApp() throws Exception {
		assertEquals(MediaMountEvent.MOUNT, mediaEventAfter(Intent.ACTION_MEDIA_MOUNTED));
		assertEquals(MediaMountEvent.UNMOUNT, mediaEventAfter(Intent.ACTION_MEDIA_UNMOUNTED));
	}

	/**
	 * The system's broadcast handed to the receiver the manifest declares for it (Robolectric drops
	 * the manifest filter's data scheme, so it would not route a broadcast with data).
	 */
	private static Object mediaEventAfter(String systemAction) {
		// Earlier broadcasts are cleared so that only the ones sent by this call are scanned.
		shadowOf(app()).clearBroadcastIntents();
		new ExternalMediaMountBroadcastReceiver().onReceive(app(), new Intent(systemAction, Uri.fromFile(new File("/sdcard"))));
		ShadowLooper.idleMainLooper();
		Object event = null;
		// If several broadcasts match, the last one wins; the method returns null if none is
		// found.
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if ("com.obtazo.curry.storage.MediaMountEvent".equals(intent.getAction())) {
				event = intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
			}
		}
		return event;
	}

	private static void waitFor(java.util.function.BooleanSupplier condition, String what) throws Exception {
		// Waits through the running AppServices instance that AppServices.only() returns.
		AppServices.only().waitFor(condition, what);
	}
}

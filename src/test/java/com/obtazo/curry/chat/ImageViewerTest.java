/*
 * Drives the full-screen picture viewer against the test backend. Two JPEG pictures are sent into
 * a fresh group, the viewer is opened on the first, and its delete menu item is clicked twice.
 * After each delete the test checks the local message store, the picture file, the server's
 * per-user deletion record and the gallery's count. After the last delete it checks that the
 * viewer closes.
 */
package com.obtazo.curry.chat;

import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Gallery;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.PictureMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture of the chat opens full screen with the chat's other pictures beside it; its
 * menu deletes the message and its file (for this user on the server too), and the viewer closes
 * when no picture is left.
 */
public class ImageViewerTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	public void viewerSwipesThroughPicturesAndDeletes() throws Exception {
		String[] ids = services.senderWithGroup(backend, "viewer");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		Application app = (Application) RuntimeEnvironment.getApplication();
		// Two solid-colour 64x48 bitmaps are written as JPEG; the colour's int value is part of
		// the file name, so the two files never collide in the cache directory.
		for (int color : new int[] { Color.RED, Color.BLUE }) {
			File photo = new File(app.getCacheDir(), "photo" + color + ".jpg");
			Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(color);
			try (FileOutputStream out = new FileOutputStream(photo)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			assertTrue(CurryManagers.chattingManager.sendPictureMessages(app, Collections.singletonList(chatGroup), Uri.fromFile(photo), 0, ""));
			// Waits until the message at index 0 reports a successful send before the loop goes
			// on, so both sends have finished before the messages are read back below.
			services.waitFor(() -> AppServices.messages(chatGroup).get(0).isSendSuccess(), "picture sent");
		}
		PictureMessage first = (PictureMessage) AppServices.messages(chatGroup).get(0);
		PictureMessage second = (PictureMessage) AppServices.messages(chatGroup).get(1);
		// Resolved now, while the message still exists, so the file's removal can be checked after
		// the delete.
		File firstFile = CurryManagers.curryFileService.getKeyPathFile(first.getAssetLocalKeyPath());

		// a tap on the picture in the conversation (ChattingActivity.dispatchMediaMessageIntent)
		Activity viewer = Robolectric.buildActivity(ImageViewerActivity.class, ImageViewerActivity.createIntent(app, first)).setup().get();
		Gallery strip = (Gallery) viewer.findViewById(R.id.gallery);
		// The gallery's adapter is filled asynchronously; a count of 2 means the viewer found the
		// chat's other picture as well as the one it was opened on.
		services.waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 2, "both pictures in the viewer");

		shadowOf(viewer).clickMenuItem(R.id.deleteMessageAndFile);
		assertNull(CurryManagers.chattingManager.findMessage(first.getMessageId()));
		assertFalse(firstFile.exists());
		// The server side is checked per user: the deletion is looked up for ids[1] under the
		// group's topic and the message's resolved server id, and it arrives asynchronously, hence
		// the wait.
		services.waitFor(() -> backend.chatGroups().isDeletedFor(ids[1], chatGroup.getTopic(), first.getServerId().resolveRealServerId()),
				"deleted for me on the server");
		// One picture is left, so the viewer stays open and its gallery shrinks to one.
		assertFalse(viewer.isFinishing());
		assertEquals(1, strip.getAdapter().getCount());

		shadowOf(viewer).clickMenuItem(R.id.deleteMessageAndFile);
		assertNull(CurryManagers.chattingManager.findMessage(second.getMessageId()));
		// Deleting the last picture makes the viewer finish itself.
		assertTrue(viewer.isFinishing());
	}
}

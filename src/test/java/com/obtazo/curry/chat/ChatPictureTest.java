/*
 * Covers pictures twice. One test lays out ImagePreviewActivity on a fixed screen with native
 * graphics and samples the drawn pixel at the centre of the picture view. The other sends a small
 * JPEG to the group, deletes the sender's file, switches the app to the receiver and downloads the
 * picture again, comparing byte lengths. Photos are solid red bitmaps compressed into the app's
 * cache directory by redPhoto.
 */
package com.obtazo.curry.chat;

import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.PictureMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A picture one uid sends goes up to S3 through FileTransferManager and the
 * app's S3 client, its message over the chat socket; the other member's app stores the message
 * and downloads the picture from S3. The picture to send is previewed on a phone's screen. As ChatMessagingTest, one app plays both
 * users in turn: the receiver's device is the same app signed in as the receiver, without the
 * sender's local copies.
 */
public class ChatPictureTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	/** A photo in the app's cache, all red. */
	private static File redPhoto(String name, int width, int height, Bitmap.CompressFormat format, int quality) throws Exception {
		// The name only names the file; format picks the encoding, so preview.jpg below holds PNG
		// data.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A single colour makes any sampled pixel of the picture equal to Color.RED.
		bitmap.eraseColor(Color.RED);
		// try-with-resources closes the stream, so every byte is on disk before the file is used.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(format, quality, out);
		}
		return photo;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void previewShowsThePictureToSend() throws Exception {
		String[] ids = services.senderWithGroup(backend, "preview");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		// PNG at quality 100 is lossless, so the centre stays pure red after decoding.
		File photo = redPhoto("preview.jpg", 640, 480, Bitmap.CompressFormat.PNG, 100);
		Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
				ImagePreviewActivity.CreateIntent.fromChatWithDataToEdit(RuntimeEnvironment.getApplication(), Uri.fromFile(photo), chatGroup)).setup().get();
		ImageView picture = preview.findViewById(R.id.pictureImageView);
		// Keeps laying out the activity until the picture view has a drawable.
		AppRun.layOutUntil(preview, () -> picture.getDrawable() != null);
		View screen = preview.getWindow().getDecorView();
		Bitmap drawn = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		// Draws the whole window, decor included, into the bitmap.
		screen.draw(new Canvas(drawn));
		int[] at = new int[2];
		picture.getLocationInWindow(at);
		// getLocationInWindow gives the view's top-left corner in window pixels; adding half its
		// width and height samples its centre.
		assertEquals(Color.RED, drawn.getPixel(at[0] + picture.getWidth() / 2, at[1] + picture.getHeight() / 2));
	}

	@Test
	public void pictureReachesTheOtherThroughS3() throws Exception {
		String[] ids = services.senderWithGroup(backend, "picture");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		// JPEG is lossy, but this test compares only file lengths.
		File photo = redPhoto("photo.jpg", 64, 48, Bitmap.CompressFormat.JPEG, 90);
		assertTrue(CurryManagers.chattingManager.sendPictureMessages(RuntimeEnvironment.getApplication(),
				Collections.singletonList(chatGroup), Uri.fromFile(photo), 0, "look"));
		services.waitFor(() -> AppServices.messages(chatGroup).get(0).isSendSuccess(), "picture uploaded and acknowledged");
		PictureMessage sent = (PictureMessage) AppServices.messages(chatGroup).get(0);
		// The sender's local copy is located from its key path through the file service.
		File sentFile = CurryManagers.curryFileService.getKeyPathFile(sent.getAssetLocalKeyPath());
		long sentLength = sentFile.length();
		assertTrue(sentLength > 0);
		// With the sender's file gone, the receiver's copy can only come from the download.
		assertTrue(sentFile.delete());

		services.becomeReceiver(backend, "picture", ids[0], chatGroup);
		PictureMessage received = (PictureMessage) AppServices.messages(chatGroup).get(0);
		File receivedFile = CurryManagers.curryFileService.getKeyPathFile(received.getAssetLocalKeyPath());
		// Before the download, the received picture is not on the device.
		assertFalse(receivedFile.exists());
		CurryManagers.chattingManager.downloadMedia(received);
		// Equal lengths show the whole file came back from S3.
		services.waitFor(() -> receivedFile.length() == sentLength, "picture downloaded from S3");
	}
}

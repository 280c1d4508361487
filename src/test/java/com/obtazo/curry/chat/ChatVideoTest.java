/*
 * Follows a video message from pick to playback. The VIDEO action is answered with a uri from
 * MediaStoreStandIn, and the test waits for the send acknowledgement. After becomeReceiver, the
 * received copy must be downloaded before VideoViewerActivity stays open and plays it. The Config
 * qualifier fixes the screen size and density for the run, and find locates the viewer's
 * VideoView.
 */
package com.obtazo.curry.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.widget.MediaWidget;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.VideoMessage;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation's VIDEO button asks the system's picker for a video; the one
 * picked (a MediaStore video) is uploaded to S3 and sent. The other member's app stores the
 * message, downloads the video from S3 and plays the file in VideoViewerActivity. As
 * ChatPictureTest, one app plays both users in turn.
 */
public class ChatVideoTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void pickedVideoIsSentAndPlayedByTheOther() throws Exception {
		String[] ids = services.senderWithGroup(backend, "video");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		Application app = (Application) RuntimeEnvironment.getApplication();
		// The clip holds plain text bytes; only its length is compared after download, so the
		// content need not be a real video.
		File clip = new File(app.getCacheDir(), "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write("a short clip of the beach".getBytes("UTF-8"));
		}
		MediaStoreStandIn media = MediaStoreStandIn.install();
		// Registers the clip and returns the uri handed back as the picker's result.
		android.net.Uri picked = media.addVideo("Camera", "beach", clip);

		ChattingActivity chat = ChatMessageActionsTest.openChat(services, chatGroup);
		// The media action buttons are found by tag, using the VIDEO enum value.
		chat.getWindow().getDecorView().findViewWithTag(MediaWidget.Action.VIDEO).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("video/*", pick.getType());
		// The result is delivered straight to the activity, as if the system picker had returned
		// the chosen uri.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		services.waitFor(() -> !AppServices.messages(chatGroup).isEmpty() && AppServices.messages(chatGroup).get(0).isSendSuccess(),
				"video uploaded and sent");
		VideoMessage sent = (VideoMessage) AppServices.messages(chatGroup).get(0);
		// Deleting the sender's local copy means the receiver's file can only come from the
		// download; assertTrue also fails if the file was never written.
		assertTrue(CurryManagers.curryFileService.getKeyPathFile(sent.getAssetLocalKeyPath()).delete());

		services.becomeReceiver(backend, "video", ids[0], chatGroup);
		VideoMessage received = (VideoMessage) AppServices.messages(chatGroup).get(0);
		// not downloaded yet: the viewer has nothing to play and closes at once (as finish() in onCreate, no resume)
		assertTrue(Robolectric.buildActivity(VideoViewerActivity.class, VideoViewerActivity.createIntent(app, received)).create().get().isFinishing());
		// Starts the download; completion is detected by polling for the file length to equal the
		// original clip's.
		CurryManagers.chattingManager.downloadMedia(received);
		File receivedFile = CurryManagers.curryFileService.getKeyPathFile(received.getAssetLocalKeyPath());
		services.waitFor(() -> receivedFile.length() == clip.length(), "video downloaded from S3");

		// a finger on the received bubble's Play opens the player
		ChattingActivity other = ChatMessageActionsTest.openChat(services, chatGroup);
		// Clears earlier started intents so the next one read is the one the Play press starts.
		shadowOf(app).clearNextStartedActivities();
		// Play is pressed with a down then an up touch event on the button rather than a click
		// call.
		AppRun.finger(other, other.findViewById(R.id.playButton), 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		AppRun.settle(300);
		Intent open = shadowOf(app).getNextStartedActivity();
		// The null check turns a missing start into an assertion failure instead of a
		// NullPointerException.
		assertEquals(VideoViewerActivity.class.getName(), open == null ? null : open.getComponent().getClassName());
		Activity viewer = Robolectric.buildActivity(VideoViewerActivity.class, open).setup().get();
		VideoView player = find(viewer.getWindow().getDecorView());
		// The player must be given the uri of the downloaded local file.
		assertEquals(android.net.Uri.fromFile(receivedFile).toString(), shadowOf(player).getVideoURIString());
		assertTrue(player.isPlaying());
	}

	/**
	 * Depth-first search that also tests the root; returns null when the tree holds no VideoView.
	 */
	private static VideoView find(View view) {
		if (view instanceof VideoView) {
			return (VideoView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				VideoView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

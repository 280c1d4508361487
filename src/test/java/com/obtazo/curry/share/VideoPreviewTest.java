/*
 * Runs three launches of the preview in one test. Each is built through Robolectric's full
 * activity lifecycle by open and given main-looper time. The test then reads the outcome through
 * shadows: the player's URI and whether it plays, the finishing flag, and the result code and
 * intent the activity set.
 */
package com.obtazo.curry.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.main.VideoPreviewActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chat opens the preview of a video to share (VideoPreviewActivity.fromChat); it plays
 * the video, OK hands the same video back, cancel hands nothing back, and without a video the
 * preview closes at once.
 */
public class VideoPreviewTest extends AppTest {

	@Test
	public void okHandsTheVideoBackCancelAndNoVideoDoNot() throws Exception {
		Uri clip = Uri.parse("file:///sdcard/DCIM/clip.mp4");
		// The same video feeds both chat launches. Its 4200 duration and camera flag are checked
		// again on the result, so the round trip must keep more than the URI.
		SharableVideo video = new SharableVideo(clip, true, 4200, IAnalyticsService.CameraFacing.rear);

		VideoPreviewActivity preview = open(VideoPreviewActivity.fromChat(RuntimeEnvironment.getApplication(), video));
		FrameLayout container = (FrameLayout) preview.findViewById(R.id.videoViewContainer);
		// The player is expected as the container's first child. The launch without a video
		// expects the container to have no child at all.
		VideoView player = (VideoView) container.getChildAt(0);
		assertEquals(clip.toString(), shadowOf(player).getVideoURIString());
		assertTrue(player.isPlaying());
		preview.findViewById(R.id.okBtn).performClick();
		assertTrue(preview.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		// The chosen video is rebuilt from the result intent with SharableVideo.fromIntent, the
		// reader a chat would use.
		SharableVideo chosen = SharableVideo.fromIntent(shadowOf(preview).getResultIntent());
		assertEquals(clip, chosen.getData());
		assertEquals(4200, chosen.getDuration());
		assertTrue(chosen.isCamera());

		VideoPreviewActivity cancelled = open(VideoPreviewActivity.fromChat(RuntimeEnvironment.getApplication(), video));
		cancelled.findViewById(R.id.cancelBtn).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

		// Built by hand rather than through fromChat, so the intent carries no video.
		VideoPreviewActivity empty = open(new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class));
		assertTrue(empty.isFinishing());
		assertEquals(0, ((FrameLayout) empty.findViewById(R.id.videoViewContainer)).getChildCount());
	}

	private static VideoPreviewActivity open(Intent intent) throws Exception {
		VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
		// Lets work the activity posts while starting run before the caller asserts on playback or
		// finishing.
		AppRun.settle(100);
		return activity;
	}
}

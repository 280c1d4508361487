package com.obtazo.curry.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obtazo.curry.chat.ImagePreviewActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.future.IFuture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rule that sharing rests on: what SharableConverter makes of what another app shares. A YouTube
 * link is a YouTube video, other text a text (cut at 5000 characters, with a warning), blank text
 * nothing; a shared picture goes through the image preview first, a video stream does not.
 */
public class SharableConverterRulesTest extends AppTest {

	@Test
	public void sharedTextAndStreamsBecomeTheirSharable() throws Exception {
		AppRun.registerByEmail(backend, "converter@example.com");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, text("hello")).setup().get();

		assertTrue(find(share, text("Watch https://youtu.be/dQw4w9WgXcQ?t=5").putExtra(Intent.EXTRA_SUBJECT, " Song ")) instanceof SharableYoutubeVideo);
		assertTrue(find(share, text("https://example.com/dragons")) instanceof TextData);
		assertNull(ShadowToast.getTextOfLatestToast());
		char[] longText = new char[6000];
		Arrays.fill(longText, 'a');
		assertTrue(find(share, text(new String(longText))) instanceof TextData);
		assertEquals("The text is too long", ShadowToast.getTextOfLatestToast());
		// nothing to share
		assertNull(find(share, text("   ")));

		assertTrue(find(share, stream("file:///sdcard/DCIM/clip.mp4", "video/mp4")) instanceof Stream);
		IFuture<Sharable> picture = new SharableConverter(share, stream("file:///sdcard/DCIM/photo.jpg", "image/jpeg")).findSharable();
		ShadowActivity.IntentForResult preview = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(ImagePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
		// backing out of the preview shares nothing
		shadowOf(share).receiveResult(preview.intent, Activity.RESULT_CANCELED, null);
		assertNull(AppRun.await(picture, 5000));
	}

	@Test
	public void shareWithoutExtrasGivesNothing() throws Exception {
		AppRun.registerByEmail(backend, "no-extras@example.com");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, text("hello")).setup().get();

		assertNull(find(share, new Intent(Intent.ACTION_SEND)));
	}

	private static Intent text(String text) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	private static Intent stream(String uri, String type) {
		return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
	}

	private static Sharable find(ShareActivity share, Intent intent) throws Exception {
		return AppRun.await(new SharableConverter(share, intent).findSharable(), 5000);
	}
}

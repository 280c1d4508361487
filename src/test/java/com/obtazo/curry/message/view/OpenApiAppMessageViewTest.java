/*
 * Taps the button of a third-party app's message bubble under Robolectric and checks what opens.
 * tapButton builds an OpenApiAppMessageView into a bare FrameLayout, gives it a message with an
 * app URL and a store URL, and clicks the button; the test then reads the next started intent or
 * the latest toast. Whether the app counts as installed is set by the shadow package manager:
 * until a ResolveInfo is registered for a VIEW intent of APP_URL, nothing resolves it.
 */
package com.obtazo.curry.message.view;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.FrameLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.message.model.OpenApiAppMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The button of a third-party app's message opens the app by its URL when it is
 * installed, else its Play store page, and says there is no download link when it has none.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenApiAppMessageViewTest {

	private static final String APP_URL = "dragonquest://open/quest/7";
	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.example.dragonquest";

	/** Taps the button of a bubble showing a message of "Dragon Quest" with these URLs. */
	private static void tapButton(String appUrl, String storeUrl) {
		Application application = RuntimeEnvironment.getApplication();
		FrameLayout bubble = new FrameLayout(application);
		// The view inflates into the bubble, which is why the button is looked up on the bubble
		// rather than on the view.
		OpenApiAppMessageView view = new OpenApiAppMessageView(application, null);
		view.init(R.layout.item_message_text, bubble);
		view.update(new OpenApiAppMessage("Dragon Quest", "Help me beat the boss!", null, null, 0, 0, null, null, null, null, false,
				"Join the quest", null, appUrl, null, storeUrl, null, null));
		bubble.findViewById(R.id.button).performClick();
	}

	/**
	 * Removes the intent it returns, so each tap must be matched with exactly one call, and null
	 * means nothing was started.
	 */
	private static Intent nextStarted() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void buttonOpensAppElseStoreElseSaysNoLink() {
		// Nothing resolves APP_URL yet, so the tap must fall back to the store page.
		tapButton(APP_URL, STORE_URL);
		assertEquals(STORE_URL, nextStarted().getDataString());

		ResolveInfo installed = new ResolveInfo();
		installed.activityInfo = new ActivityInfo();
		installed.activityInfo.packageName = "com.example.dragonquest";
		installed.activityInfo.name = "com.example.dragonquest.QuestActivity";
		// Registers a handler only for this exact VIEW intent of APP_URL; from here on the same
		// tap opens the app URL itself.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_URL)), installed);
		tapButton(APP_URL, STORE_URL);
		assertEquals(APP_URL, nextStarted().getDataString());

		// The othergame scheme has no handler and the store URL is empty, so nothing starts and
		// the toast names the app instead.
		tapButton("othergame://play", "");
		assertNull(nextStarted());
		assertEquals("Dragon Quest has no download link for Android", ShadowToast.getTextOfLatestToast());
	}
}

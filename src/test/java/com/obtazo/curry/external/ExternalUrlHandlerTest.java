/*
 * Drives the link-handling activity through Robolectric with four URLs and checks what each link
 * leaves behind: whether the activity finished, the latest toast, and the next activity started.
 * Two accounts are registered first, and the uid of the first is kept as the broadcaster's. open
 * builds the activity for a browsable VIEW intent and polls until it finishes or the time runs
 * out. nextStarted takes the next started intent from the application shadow, so each call
 * consumes one entry and checks must follow the order of starts.
 */
package com.obtazo.curry.external;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A curryga://external/channel/... link subscribes the user to that broadcaster's channel
 * and closes; a channel that does not exist shows why and closes; any other curryga://external
 * link opens the home screen, and a link outside curryga://external is refused.
 */
public class ExternalUrlHandlerTest extends AppTest {

	/**
	 * Polls AppRun.settle in 20 ms steps until the activity finishes or 10000 ms of wall-clock
	 * time pass. It returns the activity either way, so callers assert isFinishing themselves to
	 * catch a timeout.
	 */
	private static Activity open(String url) throws Exception {
		Activity activity = Robolectric.buildActivity(ExternalUrlHandlerActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)).setup().get();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			AppRun.settle(20);
		}
		return activity;
	}

	/**
	 * Returns null when no activity start is queued, and each call removes the intent it returns.
	 */
	private static Intent nextStarted() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void channelLinkSubscribesAndOtherLinksFallBack() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "broadcaster42@example.com");
		// Captured now, while the first account is the one the preferences report.
		String broadcasterUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, "listener42@example.com");

		String link = "curryga://external/channel/" + broadcasterUid;
		// Confirms that a browsable VIEW of this link resolves to the handler, so building the
		// activity directly below matches what the system would launch.
		assertEquals(ExternalUrlHandlerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);
		assertTrue(open(link).isFinishing());
		// A subscription that succeeds shows no toast and starts no other screen.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		assertTrue(open("curryga://external/channel/no-such-broadcaster").isFinishing());
		assertEquals("The subscription failed", ShadowToast.getTextOfLatestToast());

		assertTrue(open("CURRYGA://external/somewhere-else").isFinishing());
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The home start was already consumed above, so null here means this link started nothing.
		assertTrue(open("https://example.com/channel/" + broadcasterUid).isFinishing());
		assertNull(nextStarted());
	}
}

/*
 * Checks the YouTube picker against the test backend's Data API endpoint. The popular feed fills a
 * list whose first row, when clicked, starts the send screen with that video's id. A search
 * matching one title yields a single row, and a further page request does not grow it. The
 * endpoint is set as a system property once for the class, before any picker is built.
 */
package com.obtazo.curry.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.youtube.YoutubeVideo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The YouTube picker shows the popular feed of the Data API (its stand-in), and picking a
 * video opens the send screen with that video.
 */
public class YoutubePickerTest extends AppTest {

	@BeforeClass
	public static void setUpBackend() throws Exception {
		// Points the app's YouTube requests at the backend; set in @BeforeClass so it is in place
		// before either test builds a picker.
		System.setProperty("curry.youtube.urlPrefix", backend.youtubeData().urlPrefix());
		backend.youtubeData().addVideo("vid-music-1", "Morning piano", "10");
		backend.youtubeData().addVideo("vid-sport-1", "Cup final goals", "17");
	}

	@Test
	public void pickerShowsPopularVideosAndPicksOne() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "youtube@example.com");
		Activity picker = Robolectric.buildActivity(YoutubePickerActivity.class).setup().get();
		AppRun.waitUntil(() -> AppRun.describe(picker).contains("Morning piano") && AppRun.describe(picker).contains("Cup final goals"));

		String screen = AppRun.describe(picker);
		assertTrue(screen, screen.contains("Morning piano"));
		assertTrue(screen, screen.contains("Cup final goals"));

		RecyclerView list = findList(picker.getWindow().getDecorView());
		// Nothing lays the list out here, and a RecyclerView creates no child rows until it has
		// been measured and laid out; 1000x2000 px leaves room for both rows.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		// Row 0 is the first popular video, so the started intent must carry vid-music-1.
		list.getChildAt(0).performClick();
		Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(YoutubeSendActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("vid-music-1", YoutubeVideo.fromIntent(started).getId());
	}

	@Test
	public void searchAddsNothingMoreAfterItsLastPage() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "youtube-search@example.com");
		YoutubePickerActivity picker = Robolectric.buildActivity(YoutubePickerActivity.class).setup().get();
		AppRun.settle(100);
		((Toolbar) picker.findViewById(R.id.toolBar)).getMenu().findItem(R.id.search).expandActionView();
		picker.onQueryTextSubmit("piano");
		RecyclerView results = (RecyclerView) picker.findViewById(R.id.searchRecyclerView);
		AppRun.waitUntil(() -> AppRun.describe(picker).contains("Morning piano"));
		// Only one of the two videos has piano in its title.
		assertEquals(1, results.getAdapter().getItemCount());

		// scrolled to the end of the only page
		AppRun.await(picker.tryListYoutubes(), 10000);
		assertEquals(1, results.getAdapter().getItemCount());
	}

	/**
	 * Depth-first search of the view tree for the first visible RecyclerView that already holds
	 * items, so a hidden or empty list is passed over; returns null when none matches.
	 */
	private static RecyclerView findList(View view) {
		if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
			return (RecyclerView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

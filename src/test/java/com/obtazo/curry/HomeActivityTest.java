package com.obtazo.curry;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obtazo.curry.forum.SearchForumActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: a registered user's launch ends on home, with its tabs (the point centre's too in this debug
 * build) and the chats tab selected;
 * its menu opens the forum search.
 */
public class HomeActivityTest extends AppTest {

	@Test
	public void launchOfRegisteredUserShowsHomeOnChats() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "home@example.com");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity reached = AppRun.follow(Robolectric.buildActivity(CoverActivity.class, launcher).setup().get(), 5);

		assertEquals(HomeActivity.class, reached.getClass());
		HomeActivity home = (HomeActivity) reached;
		assertEquals(HomeActivity.HomeTab.CHATS, home.getSelectedTab());
		List<String> texts = AppRun.visibleTexts(home.getWindow().getDecorView());
		for (String title : new String[] { "Chats", "Favorites", "Explore", "Activities", "Points" }) {
			assertTrue(title + " in " + texts, texts.contains(title));
		}

		home.onOptionsItemSelected(new RoboMenuItem(R.id.homeSearchForumItem));
		assertEquals(SearchForumActivity.class.getName(), shadowOf((Application) RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}

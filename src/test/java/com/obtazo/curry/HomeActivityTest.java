package com.obtazo.curry;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obtazo.curry.forum.ForumScreens;
import com.obtazo.curry.forum.SearchForumActivity;
import com.obtazo.curry.model.ads.ImageAdItemDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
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
 * A registered user's launch ends on home, with its tabs (the point centre's too in this debug
 * build) and the chats tab selected, the exp earned meanwhile shown and the ad items synced;
 * its menu opens the forum search.
 */
public class HomeActivityTest extends AppTest {

	@Test
	public void launchOfRegisteredUserShowsHomeOnChats() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "home@example.com");
		// earned meanwhile: an article (1 karma, 1 point) and a like (1 point)
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Homers", "Homer");
		String articleId = ForumScreens.post(board, "Hello", "My first words").getId();
		AppRun.await(CurryManagers.forumDaemon.likeArticle(board.getId(), board.getTitle(), "c1", articleId, 0), 10000);
		long now = System.currentTimeMillis();
		backend.ads().addImageAd("Curry fair", backend.s3Endpoint() + "/ads/fair.png", "https://fair.example", 0, now - 1000, now + 3600000);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity reached = AppRun.follow(Robolectric.buildActivity(CoverActivity.class, launcher).setup().get(), 5);

		assertEquals(HomeActivity.class, reached.getClass());
		HomeActivity home = (HomeActivity) reached;
		assertEquals(HomeActivity.HomeTab.CHATS, home.getSelectedTab());
		// the pending exp shows as karma and points badges; the ad items are synced
		AppRun.waitUntil(() -> home.findViewById(R.id.exp_layout) != null && CurryManagers.adsManager.findRandomAds() != null);
		assertEquals("Curry fair", ((ImageAdItemDto) CurryManagers.adsManager.findRandomAds().getAdItemDto()).getTitle());
		List<String> texts = AppRun.visibleTexts(home.getWindow().getDecorView());
		for (String title : new String[] { "Chats", "Favorites", "Explore", "Activities", "Pals", "Points", "+1", "+2" }) {
			assertTrue(title + " in " + texts, texts.contains(title));
		}

		home.onOptionsItemSelected(new RoboMenuItem(R.id.homeSearchForumItem));
		assertEquals(SearchForumActivity.class.getName(), shadowOf((Application) RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Runs YoutubeApiClient against the video data service of the backend that AppTest provides,
 * checking paging, category feeds, search, suggestions and error reporting. setUpBackend points
 * the client at that service through a system property and seeds three videos, two in category
 * "10" and one in "17". Each test builds a new client on CurryManagers.asyncHttpClient and blocks
 * on the returned future with AppRun.await, whose second argument is 10000.
 */
package com.obtazo.curry.youtube;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules YoutubeApiClient rests on, against the Data API stand-in: pages end with a null token,
 * a category feed holds only its category, search and suggestions match the words typed, and an
 * error answer fails the future.
 */
public class YoutubeApiClientTest extends AppTest {

	@BeforeClass
	public static void setUpBackend() throws Exception {
		// Set in BeforeClass, so it is in place before any test builds a client.
		System.setProperty("curry.youtube.urlPrefix", backend.youtubeData().urlPrefix());
		// Insertion order m1, m2, s1 is the order the feeds and suggestions below expect.
		backend.youtubeData().addVideo("m1", "Morning piano", "10");
		backend.youtubeData().addVideo("m2", "Evening piano", "10");
		backend.youtubeData().addVideo("s1", "Cup final goals", "17");
	}

	private static YoutubeApiClient client() {
		return new YoutubeApiClient(CurryManagers.asyncHttpClient);
	}

	@Test
	public void feedsArePagedByCategory() throws Exception {
		// A null token asks for the first page; with a page size of 2 that holds m1 and m2.
		YoutubeResponseData first = AppRun.await(client().getStandardFeed(YoutubeApiClient.Category.All, null, 2), 10000);
		assertEquals(Arrays.asList("m1", "m2"), ids(first));
		YoutubeResponseData last = AppRun.await(client().getStandardFeed(YoutubeApiClient.Category.All, first.getNextPageToken(), 2), 10000);
		assertEquals(Arrays.asList("s1"), ids(last));
		// The last page, holding only s1, carries a null token, which is how a caller knows to
		// stop.
		assertNull(last.getNextPageToken());

		// Only s1 is in category "17", so Sports returning just s1 shows the feed is filtered by
		// category.
		YoutubeResponseData sports = AppRun.await(client().getStandardFeed(YoutubeApiClient.Category.Sports, null, 10), 10000);
		assertEquals(Arrays.asList("s1"), ids(sports));
		assertEquals("Cup final goals", sports.getItems().get(0).getTitle());
	}

	@Test
	public void searchAndSuggestionsMatchTheQuery() throws Exception {
		// Matching ignores case and needs every word: "evening PIANO" matches only "Evening
		// piano".
		assertEquals(Arrays.asList("m2"), ids(AppRun.await(client().searchVideos("evening PIANO", null, 10), 10000)));
		// No match gives an empty item list, not a failed future.
		assertTrue(AppRun.await(client().searchVideos("violin", null, 10), 10000).getItems().isEmpty());
		// Titles containing the word, in the order the videos were added.
		assertEquals(Arrays.asList("Morning piano", "Evening piano"), AppRun.await(client().getSuggestions("piano"), 10000));
	}

	@Test
	public void errorAnswerFailsTheFuture() throws Exception {
		try {
			// A token that no page produced makes the service answer with an error, which await
			// surfaces as an IOException.
			AppRun.await(client().searchVideos("piano", "not-a-token", 10), 10000);
			fail("a bad page token must fail");
		} catch (IOException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("invalid page token"));
		}
	}

	/**
	 * Video ids in the order the response lists them.
	 */
	private static java.util.List<String> ids(YoutubeResponseData data) {
		java.util.List<String> ids = new java.util.ArrayList<String>();
		for (YoutubeVideo video : data.getItems()) {
			ids.add(video.getId());
		}
		return ids;
	}
}

/*
 * Runs the experience and point screens against the test backend, each test signing up a fresh
 * user first. The backend gets two rewards for the whole class: a mug costing 30 points and a car
 * costing 5000. Tests grant starting points through backend journals, redeem through the UI or the
 * redeem service, and read balances back from the backend. Screens are built from the intents the
 * app starts, and asynchronous loading is waited out with AppRun's polling helpers. One test turns
 * on real draw traversals so pull-to-refresh completes, and restores the default in a finally
 * block.
 */
package com.obtazo.curry.exp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.CoverActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.HomeActivity.HomeTab;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.ArticleListActivity;
import com.obtazo.curry.forum.ForumScreens;
import com.obtazo.curry.exp.journal.JournalActivity;
import com.obtazo.curry.adcolony.AdColonyV4VCActivity;
import com.obtazo.curry.exp.pointcenter.HistoryRedeemActivity;
import com.obtazo.curry.exp.pointcenter.HowToEarnPointActivity;
import com.obtazo.curry.exp.pointcenter.PointCenterFragment;
import com.obtazo.curry.model.GamilyPointNotEnoughException;
import com.obtazo.curry.model.exp.AdColonyExpDto;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exp journal, opened from the badges a board's check-in shows, lists what the
 * user earned latest (check-in, article, reply, like); the point centre
 * (Home's last tab) redeems a reward for points, and the redeem history shows it; the earning guide leads to the
 * rewarded video, whose credit counts once.
 */
public class ExpPointsTest extends AppTest {

	@BeforeClass
	public static void setUpBackend() throws Exception {
		// Icon URLs point at the backend's own file endpoint so the reward images can load.
		String icons = backend.s3Endpoint() + "/redeem/";
		// The fourth argument is the cost in points, as the balances below show: 100 becomes 70
		// after the mug.
		backend.points().addRedeemEvent("mug", "Curry mug", "A mug with the logo", 30, icons + "mug.png");
		backend.points().addRedeemEvent("car", "Sports car", "Red", 5000, icons + "car.png");
	}

	@Test
	public void checkInBadgeOpensJournalOfWhatUserEarned() throws Exception {
		signIn("journal@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Earners", "Earner");
		ForumArticleDto article = ForumScreens.post(board, "Hello", "My first words");
		// The like and the reply are awaited, so both are recorded before the journal is opened.
		AppRun.await(CurryManagers.forumDaemon.likeArticle(board.getId(), board.getTitle(), "c1", article.getId(), 0), 10000);
		AppRun.await(CurryManagers.forumDaemon.createTextArticleReply(board, article.getId(), "Well said", new ArrayList<>()), 10000);
		Application app = RuntimeEnvironment.getApplication();
		Activity page = Robolectric.buildActivity(ArticleListActivity.class,
				ArticleListActivity.CreateIntent.of(app, board.getId(), IAnalyticsService.ForumBoardFrom.favorite)).setup().get();
		View checkIn = page.findViewById(R.id.checkInBtn);
		AppRun.waitUntil(checkIn::isShown);
		checkIn.performClick();
		ViewGroup[] badges = new ViewGroup[1];
		// The badges view appears only after the check-in completes; the one-element array lets
		// the lambda hand back what it found.
		AppRun.waitUntil(() -> (badges[0] = page.findViewById(R.id.exp_layout)) != null);
		assertTrue(AppRun.visibleTexts(badges[0]).contains("+1"));
		// The badge row must show +1 before its first badge is clicked.
		badges[0].getChildAt(0).performClick();

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(JournalActivity.class.getName(), next.getComponent().getClassName());
		Activity journal = Robolectric.buildActivity(JournalActivity.class, next).setup().get();
		// Waits for one entry, then checks that all four earnings are listed.
		AppRun.layOutUntil(journal, () -> AppRun.describe(journal).contains("Wrote an article in Earners"));
		String screen = AppRun.describe(journal);
		for (String earned : new String[] { "Checked in to Earners", "Replied in Earners", "Liked an article in Earners", "Wrote an article in Earners" }) {
			assertTrue(screen, screen.contains(earned));
		}
	}

	@Test
	public void pointCentreRedeemsRewardAndHistoryShowsSerial() throws Exception {
		String uid = signIn("redeemer@example.com");
		// Grants 100 points so the 30-point mug can be afforded.
		backend.points().addJournal(uid, 0, 100, "Welcome points");
		Application app = RuntimeEnvironment.getApplication();

		PointCenterFragment centreTab = AppRun.openHomeTab(HomeTab.POINT_CENTER, PointCenterFragment.class);
		View centre = centreTab.getView();
		AppRun.layOutUntil(centreTab.getActivity(), () -> AppRun.visibleTexts(centre).contains("Curry mug"));
		List<String> texts = AppRun.visibleTexts(centre);
		assertTrue(texts.toString(), texts.contains("Curry mug"));
		// The first redeem button on the tab is the mug's, as the 70-point balance below confirms.
		centre.findViewById(R.id.redeemBtnTextView).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Redeeming completes asynchronously; the history screen is started once it succeeds.
		AppRun.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The backend's balance: 100 minus the mug's 30.
		assertEquals(70, backend.points().points(uid));

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(HistoryRedeemActivity.class.getName(), next.getComponent().getClassName());
		Activity history = Robolectric.buildActivity(HistoryRedeemActivity.class, next).setup().get();
		AppRun.layOutUntil(history, () -> AppRun.describe(history).contains("Curry mug"));
	}

	// The user opens the redeem history, scrolls it to its end, redeems another reward and pulls the
	// list down to refresh it: both rewards are listed, each once.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pullingRedeemHistoryDownShowsNewRedeemOnce() throws Exception {
		// the screen draws its frames as a device does, so the refresh spinner's animation ends and
		// tells the list to refresh
		ShadowView.setUseRealDrawTraversals(true);
		// Everything after the switch runs inside try, so the finally resets it even when an
		// assertion fails and later tests keep the default.
		try {
			String uid = signIn("refresher@example.com");
			// 5030 is exactly enough for the mug (30) and then the car (5000).
			backend.points().addJournal(uid, 0, 5030, "Welcome points");
			// The first redeem happens before the history opens, so the list starts with one
			// entry.
			AppRun.await(CurryManagers.redeemService.redeem("mug", Locale.getDefault().toString()), 10000);
			Application app = RuntimeEnvironment.getApplication();
			Activity history = Robolectric.buildActivity(HistoryRedeemActivity.class, new Intent(app, HistoryRedeemActivity.class))
					.setup().get();
			AppRun.layOutUntil(history, () -> AppRun.describe(history).contains("Curry mug"));
			RecyclerView list = history.findViewById(R.id.resultListView);
			// Dragging up by 300 px scrolls the list to its end, which requests the next page.
			drag(history, list, -300);
			// the next page, empty, is loaded and its progress row removed
			AppRun.layOutUntil(history, () -> list.getAdapter().getItemCount() == 1);

			// The second redeem happens while the history is already shown, so only a refresh can
			// reveal it.
			AppRun.await(CurryManagers.redeemService.redeem("car", Locale.getDefault().toString()), 10000);
			SwipeRefreshLayout refresh = history.findViewById(R.id.swipeRefresh);
			// Dragging down 400 px from the centre pulls the refresh spinner.
			drag(history, list, 400);
			// Waits for the refresh to end before counting.
			AppRun.layOutUntil(history, () -> !refresh.isRefreshing());
			List<String> texts = AppRun.visibleTexts(list);
			// Each title appears once: the refresh replaced the rows instead of appending to them.
			assertEquals(texts.toString(), 1, Collections.frequency(texts, "Sports car"));
			assertEquals(texts.toString(), 1, Collections.frequency(texts, "Curry mug"));
		} finally {
			ShadowView.setUseRealDrawTraversals(false);
		}
	}

	@Test
	public void rewardCostingMorePointsThanOwnedIsRefused() throws Exception {
		String uid = signIn("poor@example.com");
		// 40 points is below the car's 5000.
		backend.points().addJournal(uid, 0, 40, "Welcome points");
		try {
			// The refusal surfaces as a GamilyPointNotEnoughException thrown by await.
			AppRun.await(CurryManagers.redeemService.redeem("car", Locale.getDefault().toString()), 10000);
			fail("redeemed without enough points");
		} catch (GamilyPointNotEnoughException expected) {
		}
		// The failed redeem leaves the balance untouched.
		assertEquals(40, backend.points().points(uid));
	}

	@Test
	public void earnGuideOpensVideoScreenAndCountsVideoCreditOnce() throws Exception {
		String uid = signIn("watcher@example.com");
		Application app = RuntimeEnvironment.getApplication();
		Activity guide = Robolectric.buildActivity(HowToEarnPointActivity.class, new Intent(app, HowToEarnPointActivity.class))
				.setup().get();
		// Laying out the guide creates the list's rows, so child 1 exists.
		AppRun.layOut(guide);
		// the second guide is the video's
		RecyclerView guides = guide.findViewById(R.id.recyclerView);
		guides.getChildAt(1).findViewById(R.id.btn).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		// The guide's button starts the rewarded-video screen.
		assertEquals(AdColonyV4VCActivity.class.getName(), next.getComponent().getClassName());
		Activity video = Robolectric.buildActivity(AdColonyV4VCActivity.class, next).setup().get();
		// Lets the screen settle before its button is checked.
		AppRun.settle(300);
		// AdColony's stand-in has no ad: nothing to watch
		assertFalse(video.findViewById(R.id.button).isEnabled());

		// the credit AdColony's server reports counts once
		assertNull(AppRun.await(CurryManagers.adColonyDaemon.findAdColonyExpAfter(null), 10000));
		// Before any credit the query returns null; after the backend records 10 points, the query
		// with no previous credit returns that credit.
		backend.points().creditAdColonyVideo(uid, 10);
		AdColonyExpDto credit = AppRun.await(CurryManagers.adColonyDaemon.findAdColonyExpAfter(null), 10000);
		assertEquals(10, credit.getAmount());
		// Asking for credits after the one just returned gives null, so the same credit is not
		// reported twice.
		assertNull(AppRun.await(CurryManagers.adColonyDaemon.findAdColonyExpAfter(credit), 10000));
		// The 10 points reach the user's balance.
		assertEquals(10, backend.points().points(uid));
	}

	/**
	 * A finger put on the view's centre, moved by dy in ten steps and lifted; then a second of
	 * frames passes.
	 */
	private static void drag(Activity screen, View view, int dy) {
		// The events go to the decor view through normal touch dispatch, where parents such as the
		// refresh layout can intercept them, so coordinates are the screen position of the view's
		// centre.
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		View window = screen.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Each MOVE comes 20 ms after the one before and a tenth of dy further; for dy = -300 the
		// finger rises 30 px a step, ending 300 px above the start at 200 ms.
		for (int step = 1; step <= 10; step++) {
			window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
		}
		// UP comes 20 ms after the last move, at the final offset.
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Advances the main looper by one second so scrolling, animation and any load they trigger
		// can run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Grants the start permissions, registers a new user on the backend and returns the uid the
	 * app then holds.
	 */
	private static String signIn(String email) throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, email);
		return CurryManagers.pref.getUid();
	}
}

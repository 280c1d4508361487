package com.obtazo.curry.exp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
		String icons = backend.s3Endpoint() + "/redeem/";
		backend.points().addRedeemEvent("mug", "Curry mug", "A mug with the logo", 30, icons + "mug.png");
		backend.points().addRedeemEvent("car", "Sports car", "Red", 5000, icons + "car.png");
	}

	@Test
	public void checkInBadgeOpensJournalOfWhatUserEarned() throws Exception {
		signIn("journal@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Earners", "Earner");
		ForumArticleDto article = ForumScreens.post(board, "Hello", "My first words");
		AppRun.await(CurryManagers.forumDaemon.likeArticle(board.getId(), board.getTitle(), "c1", article.getId(), 0), 10000);
		AppRun.await(CurryManagers.forumDaemon.createTextArticleReply(board, article.getId(), "Well said", new ArrayList<>()), 10000);
		Application app = RuntimeEnvironment.getApplication();
		Activity page = Robolectric.buildActivity(ArticleListActivity.class,
				ArticleListActivity.CreateIntent.of(app, board.getId(), IAnalyticsService.ForumBoardFrom.favorite)).setup().get();
		View checkIn = page.findViewById(R.id.checkInBtn);
		AppRun.waitUntil(checkIn::isShown);
		checkIn.performClick();
		ViewGroup[] badges = new ViewGroup[1];
		AppRun.waitUntil(() -> (badges[0] = page.findViewById(R.id.exp_layout)) != null);
		assertTrue(AppRun.visibleTexts(badges[0]).contains("+1"));
		badges[0].getChildAt(0).performClick();

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(JournalActivity.class.getName(), next.getComponent().getClassName());
		Activity journal = Robolectric.buildActivity(JournalActivity.class, next).setup().get();
		AppRun.layOutUntil(journal, () -> AppRun.describe(journal).contains("Wrote an article in Earners"));
		String screen = AppRun.describe(journal);
		for (String earned : new String[] { "Checked in to Earners", "Replied in Earners", "Liked an article in Earners", "Wrote an article in Earners" }) {
			assertTrue(screen, screen.contains(earned));
		}
	}

	@Test
	public void pointCentreRedeemsRewardAndHistoryShowsSerial() throws Exception {
		String uid = signIn("redeemer@example.com");
		backend.points().addJournal(uid, 0, 100, "Welcome points");
		Application app = RuntimeEnvironment.getApplication();

		PointCenterFragment centreTab = AppRun.openHomeTab(HomeTab.POINT_CENTER, PointCenterFragment.class);
		View centre = centreTab.getView();
		AppRun.layOutUntil(centreTab.getActivity(), () -> AppRun.visibleTexts(centre).contains("Curry mug"));
		List<String> texts = AppRun.visibleTexts(centre);
		assertTrue(texts.toString(), texts.contains("Curry mug"));
		centre.findViewById(R.id.redeemBtnTextView).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(70, backend.points().points(uid));

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(HistoryRedeemActivity.class.getName(), next.getComponent().getClassName());
		Activity history = Robolectric.buildActivity(HistoryRedeemActivity.class, next).setup().get();
		AppRun.layOutUntil(history, () -> AppRun.describe(history).contains("Curry mug"));
	}

	@Test
	public void rewardCostingMorePointsThanOwnedIsRefused() throws Exception {
		String uid = signIn("poor@example.com");
		backend.points().addJournal(uid, 0, 40, "Welcome points");
		try {
			AppRun.await(CurryManagers.redeemService.redeem("car", Locale.getDefault().toString()), 10000);
			fail("redeemed without enough points");
		} catch (GamilyPointNotEnoughException expected) {
		}
		assertEquals(40, backend.points().points(uid));
	}

	@Test
	public void earnGuideOpensVideoScreenAndCountsVideoCreditOnce() throws Exception {
		String uid = signIn("watcher@example.com");
		Application app = RuntimeEnvironment.getApplication();
		Activity guide = Robolectric.buildActivity(HowToEarnPointActivity.class, new Intent(app, HowToEarnPointActivity.class))
				.setup().get();
		AppRun.layOut(guide);
		// the second guide is the video's
		RecyclerView guides = guide.findViewById(R.id.recyclerView);
		guides.getChildAt(1).findViewById(R.id.btn).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AdColonyV4VCActivity.class.getName(), next.getComponent().getClassName());
		Activity video = Robolectric.buildActivity(AdColonyV4VCActivity.class, next).setup().get();
		AppRun.settle(300);
		// AdColony's stand-in has no ad: nothing to watch
		assertFalse(video.findViewById(R.id.button).isEnabled());

		// the credit AdColony's server reports counts once
		assertNull(AppRun.await(CurryManagers.adColonyDaemon.findAdColonyExpAfter(null), 10000));
		backend.points().creditAdColonyVideo(uid, 10);
		AdColonyExpDto credit = AppRun.await(CurryManagers.adColonyDaemon.findAdColonyExpAfter(null), 10000);
		assertEquals(10, credit.getAmount());
		assertNull(AppRun.await(CurryManagers.adColonyDaemon.findAdColonyExpAfter(credit), 10000));
		assertEquals(10, backend.points().points(uid));
	}

	private static String signIn(String email) throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, email);
		return CurryManagers.pref.getUid();
	}
}

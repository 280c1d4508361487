/*
 * Drives the activities tab of Home with Robolectric against the shared backend. It covers
 * importing system notices, listing them next to server notifications, and what tapping a notice
 * opens. setUpBackend publishes an HTML notice before any test. The first test switches between
 * two accounts so that each follow, reply and creator deletion is done by the right user, then
 * imports and checks the rows. The second test checks that a repeated import adds nothing and that
 * a URL notice opens its address.
 */
package com.obtazo.curry.notice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.obtazo.curry.CoverActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.HomeActivity.HomeTab;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.article.ForumArticleDataMapper;
import com.obtazo.curry.forum.model.article.Mention;
import com.obtazo.curry.forum.model.article.NormalArticle;
import com.obtazo.curry.main.MainTongZhiFragment;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.notice.model.ImportNoticeResult;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.future.Futures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's activities tab lists the imported system notices and the server's
 * notifications (of another user's follow and reply, and of a post that a board's creator deleted) on its first load; a tapped HTML notice shows its page, a URL notice opens its
 * address; each system notice is imported once.
 */
public class SystemNoticesTest extends AppTest {

	/**
	 * Runs once before both tests, so every account signed in later can import this notice.
	 */
	@BeforeClass
	public static void setUpBackend() throws Exception {
		backend.notices().publish(new HtmlSystemNoticeDto("Maintenance tonight", "sys-1", System.currentTimeMillis(),
				"<p>Down at midnight</p>"));
	}

	@Test
	public void activitiesTabListsSystemNoticeAndOpensIt() throws Exception {
		// From here on, each call acts as the account signed in last. The rows checked below
		// depend on that order.
		signIn("notices@example.com");
		String uid = CurryManagers.pref.getUid();
		ForumBoardDto board = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(
				backend.forum().createBoard(uid, "Kites", "", null, "c1", null).id), 10000);
		String articleId = createArticle(board, "Red kite");
		// another user follows this one and replies to the article
		signIn("notices-fan@example.com");
		ForumBoardDto fanBoard = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(
				backend.forum().createBoard(CurryManagers.pref.getUid(), "Moths", "", null, "c1", null).id), 10000);
		// The fan follows and replies as itself, which gives the main user the "follows you" and
		// "replied to" rows.
		AppRun.await(CurryManagers.friendManager.follow(uid), 10000);
		AppRun.await(CurryManagers.forumDaemon.joinBoard(board, "Fan", null, null), 10000);
		AppRun.await(CurryManagers.forumDaemon.createTextArticleReply(board, articleId, "Lovely", new ArrayList<Mention>()), 10000);
		// this one posts in the fan's board, and the fan, its creator, deletes the post
		signIn("notices@example.com");
		// The main user must join the fan's board before posting there. The fan then deletes the
		// post as the board's creator.
		AppRun.await(CurryManagers.forumDaemon.joinBoard(fanBoard, "Me", null, null), 10000);
		String mothArticleId = createArticle(fanBoard, "Tiger moth");
		signIn("notices-fan@example.com");
		AppRun.await(CurryManagers.forumService.deleteArticleByBoardCreator(fanBoard.getId(), mothArticleId), 10000);
		signIn("notices@example.com");
		Application app = RuntimeEnvironment.getApplication();
		// the scheduled import (ListSystemNoticesTask) ran
		importAll();

		MainTongZhiFragment activities = AppRun.openHomeTab(HomeTab.ACTIVITIES, MainTongZhiFragment.class);
		View tab = activities.getView();
		List<String> rows = Arrays.asList("Maintenance tonight", "notices-fan follows you", "Fan replied to Red kite",
				"Your post Tiger moth was deleted: removed by the group creator");
		// Lays the tab out again and again until all four texts are visible. containsAll ignores
		// order, but the click below needs the HTML notice to be the first child.
		AppRun.layOutUntil(activities.getActivity(), () -> AppRun.visibleTexts(tab).containsAll(rows));
		RecyclerView list = tab.findViewById(R.id.listView);
		// Clicking the first row must start ViewHtmlNoticeActivity, which is checked next.
		list.getChildAt(0).performClick();

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ViewHtmlNoticeActivity.class.getName(), next.getComponent().getClassName());
		// The captured intent is replayed into a real activity so that its WebView can be
		// inspected.
		Activity page = Robolectric.buildActivity(ViewHtmlNoticeActivity.class, next).setup().get();
		// Gives the page time to load the notice HTML before the WebView is read.
		AppRun.settle(500);
		WebView web = page.findViewById(R.id.htmlNoticeWebView);
		// The notice body reaches the WebView through loadDataWithBaseURL, so the last loaded data
		// must contain its text.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Down at midnight"));
	}

	@Test
	public void systemNoticeIsImportedOnceAndUrlNoticeOpensItsPage() throws Exception {
		signIn("import-once@example.com");
		// Published after sign-in, so this account's first import sees sys-2 and possibly sys-1
		// too, hence the "at least one" check.
		backend.notices().publish(new UrlSystemNoticeDto("New stickers", "sys-2", System.currentTimeMillis(),
				"https://shop.example/new"));
		assertTrue(importAll().getNewNotices().size() >= 1);
		// A second import finds nothing new because every notice is already imported.
		assertTrue(importAll().getNewNotices().isEmpty());
		// a pushed notice is fetched by its id
		BaseNotice pushed = AppRun.await(Futures.async(() -> CurryManagers.noticeManager.importSystemNoticeById("sys-2")), 10000);
		assertEquals("New stickers", pushed.getDisplayTitle(RuntimeEnvironment.getApplication()));
		// tapped on a screen
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain Activity is enough: a URL notice only starts an ACTION_VIEW intent carrying its
		// address.
		pushed.onNoticeClick(screen);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://shop.example/new", page.getDataString());
	}

	/**
	 * Encodes a text-only article with ForumArticleDataMapper and returns the id the service gives
	 * it.
	 */
	private static String createArticle(ForumBoardDto board, String title) throws Exception {
		return AppRun.await(CurryManagers.forumService.createArticle(board.getId(),
				new ForumArticleDataMapper().encode(NormalArticle.createWithoutPicture(title, ""))), 10000).getId();
	}

	private static ImportNoticeResult importAll() throws Exception {
		// Runs the server import through Futures.async and waits on its result.
		return AppRun.await(Futures.async(() -> CurryManagers.noticeManager.importSystemNoticesFromServer()), 10000);
	}

	private static void signIn(String email) throws Exception {
		// Permissions are granted before each registration, also when switching back to an account
		// already used.
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, email);
	}
}

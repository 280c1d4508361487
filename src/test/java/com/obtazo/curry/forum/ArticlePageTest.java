/*
 * Exercises the forum article page against the test backend. Each test builds its user and board
 * state through AppRun, ForumScreens and CurryManagers.forumDaemon, then opens
 * ArticleReplyListActivity from the article's short URL. It drives views, menus and dialogs and
 * checks both the screen and the backend's stored replies, reports and uploads, as well as the
 * saved files. readerOfArticleBy prepares the common case: a board with two articles and a second
 * account reading them. The open helpers return only after a given text is in a row, so later
 * clicks act on a loaded page, and menus are built into a RoboMenu by calling the fragment
 * directly.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.PictureReply;
import com.obtazo.curry.forum.widget.IParagraph;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.timeline.TimelineActivity;
import com.obtazo.curry.util.urlimage.UrlFileType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From an article page: the author replies (not with a blank text) and
 * deletes the article; a picked picture, previewed, is uploaded and replied; the article's pictures open full screen to swipe through and save; its author opens the author's timeline in the board; the share toolbar
 * shares the short URL (straight to LINE when installed); a reported article leaves the page and
 * is no longer listed on the board page.
 */
public class ArticlePageTest extends AppTest {

	/**
	 * Runs before every test so each starts from the same device setup: no Play services, start
	 * permissions granted.
	 */
	@Before
	public void device() {
		AppRun.withoutPlayServices();
		AppRun.grantStartPermissions();
	}

	@Test
	public void pickedPictureIsRepliedWithItsUpload() throws Exception {
		ForumArticleDto article = readerOfArticleBy("author62");
		Activity page = open(article);

		// answerWithPicture answers the page's gallery request, after which the preview activity
		// must have been started.
		page.findViewById(R.id.galleryButton).performClick();
		ForumScreens.answerWithPicture(page);
		ForumImagePreviewActivity preview = ForumScreens.startedActivity(ForumImagePreviewActivity.class);
		View send = preview.findViewById(R.id.sendMessageBtn);
		// Send stays disabled until the preview has loaded the picture, so the caption is typed
		// only after it enables.
		ForumScreens.waitFor(send::isEnabled, "the picture previewed");
		((EditText) preview.findViewById(R.id.messageInputEditText)).setText("My catch");
		send.performClick();
		ForumScreens.waitFor(preview::isFinishing, "the picture reply sent");
		// The finished preview's result is passed back to the page by ForumScreens.returnResult,
		// and only after that does the reply row appear.
		ForumScreens.returnResult(page, preview);
		ForumScreens.waitForRow(page.getWindow().getDecorView(), "My catch");

		// A single reply holding both the caption and the picture shows they were sent together
		// rather than as two replies.
		List<ArticleReply> replies = AppRun.await(CurryManagers.forumDaemon.listArticleRepliesByArticle(article.getBoardId(), article.getId(), null, 20), 10000);
		assertEquals(1, replies.size());
		PictureReply picture = (PictureReply) replies.get(0).getArticleReplyBody();
		assertEquals("My catch", picture.getContent());
		// Its picture is the upload: http://<endpoint>/<bucket>/<key>.
		String key = picture.getPictureUrls().get(0).replaceFirst("^http://[^/]+/[^/]+/", "");
		// The stripped key must name content stored in the S3 fake; the failure message prints the
		// URLs when it does not.
		assertTrue(picture.getPictureUrls().toString(), backend.s3().content(key) != null);
	}

	@Test
	public void authorRepliesThenDeletesOwnArticle() throws Exception {
		AppRun.registerByEmail(backend, "author61@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Rowers", "Oar");
		ForumArticleDto article = ForumScreens.post(board, "Regatta", "Saturday at dawn");
		// Opened with this article's own body text, which differs from the default the
		// one-argument helper waits for.
		Activity page = open(article, "Saturday at dawn");
		ArticleReplyListFragment fragment = fragment(page);
		Menu menu = new RoboMenu(page);
		// Calling the fragment directly fills the RoboMenu, so item visibility reflects whether
		// the signed-in user is the author.
		fragment.onCreateOptionsMenu(menu, page.getMenuInflater());
		assertTrue("the author may delete", menu.findItem(R.id.deleteArticleItem).isVisible());
		assertFalse("the author does not report", menu.findItem(R.id.reportAbuseItem).isVisible());

		// A blank reply cannot be sent; a typed one is listed.
		View send = page.findViewById(R.id.sendMessageBtn);
		EditText input = (EditText) page.findViewById(R.id.messageInputEditText);
		// Whitespace-only text leaves send disabled, so a blank reply never reaches the backend.
		input.setText("  ");
		assertFalse(send.isEnabled());
		input.setText("See you there");
		send.performClick();
		ForumScreens.waitForRow(page.getWindow().getDecorView(), "See you there");
		assertEquals(1, AppRun.await(CurryManagers.forumDaemon.listArticleRepliesByArticle(board.getId(), article.getId(), null, 20), 10000).size());

		// The author deletes the article on confirmation.
		fragment.onOptionsItemSelected(menu.findItem(R.id.deleteArticleItem));
		// The positive button of the confirmation dialog performs the delete; the page must then
		// finish, and the board's listing by time score must come back empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ForumScreens.waitFor(page::isFinishing, "the deleted article closed");
		assertTrue(AppRun.await(CurryManagers.forumDaemon.listArticlesByTimeScore(board.getId(), new ArrayList<Article>()), 10000).isEmpty());
	}

	@Test
	public void authorOpensTimelineOfTheirArticlesInBoard() throws Exception {
		ForumArticleDto article = readerOfArticleBy("author68");
		Activity page = open(article);

		// Tapping the author's alias opens the timeline. Both of the author's articles and the
		// alias must appear there, which shows it is this author's timeline within the board.
		ForumScreens.tap(page.getWindow().getDecorView(), "Drake");
		TimelineActivity timeline = ForumScreens.startedActivity(TimelineActivity.class);
		View root = timeline.getWindow().getDecorView();
		ForumScreens.waitForRow(root, "Weather");
		ForumScreens.waitForRow(root, "Knots");
		ForumScreens.waitForRow(root, "Drake");
	}

	@Test
	public void shareToolbarSharesShortUrl() throws Exception {
		ForumArticleDto article = readerOfArticleBy("author66");
		// The package is registered in the shadow package manager before the page opens, so the
		// toolbar already sees the app as installed when it decides which buttons to show.
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
		Activity page = open(article);
		View root = page.getWindow().getDecorView();
		// The share toolbar is a list row bound after loading, so its buttons are looked up
		// through button and polled for.
		ForumScreens.waitFor(() -> button(root, R.id.share_btn_more) != null, "the share toolbar");

		button(root, R.id.share_btn_more).performClick();
		// The generic share goes through a chooser, and the short URL is in the text of the intent
		// it wraps.
		Intent chooser = ForumScreens.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(article.getShortUrl()));

		View lineButton = button(root, R.id.share_btn_line);
		assertEquals(View.VISIBLE, lineButton.getVisibility());
		// WhatsApp is not installed: no button for it
		assertEquals(View.GONE, button(root, R.id.share_btn_whatsapp).getVisibility());
		lineButton.performClick();
		Intent toLine = ForumScreens.nextStarted();
		// The direct button targets the installed package explicitly, with no chooser in between.
		assertEquals("jp.naver.line.android", toLine.getPackage());
		assertTrue(toLine.getStringExtra(Intent.EXTRA_TEXT).contains(article.getShortUrl()));
	}

	@Test
	public void reportedArticleIsHiddenFromBoardPage() throws Exception {
		ForumArticleDto article = readerOfArticleBy("author64");
		Activity page = open(article);
		ArticleReplyListFragment fragment = fragment(page);
		Menu menu = new RoboMenu(page);
		fragment.onCreateOptionsMenu(menu, page.getMenuInflater());
		assertTrue("a reader may report", menu.findItem(R.id.reportAbuseItem).isVisible());
		assertFalse("a reader may not delete", menu.findItem(R.id.deleteArticleItem).isVisible());

		fragment.onOptionsItemSelected(menu.findItem(R.id.reportAbuseItem));
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		// The first listed reason is picked; the checks below look only at the report's kind and
		// target, not at the reason.
		shadowOf(reasons).clickOnItem(0);
		ForumScreens.waitFor(page::isFinishing, "the reported article closed");
		List<backend.Forum.Report> reports = backend.forum().reports();
		assertEquals(1, reports.size());
		assertEquals("article", reports.get(0).kind);
		assertEquals(article.getId(), reports.get(0).targetId);

		// The board is fetched again and its page opened; Knots is waited for first so that the
		// list has loaded before Weather's absence is judged.
		ForumBoardDto board = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(article.getBoardId()), 10000);
		Activity boardPage = Robolectric.buildActivity(ArticleListActivity.class,
				ArticleListActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), board, IAnalyticsService.ForumBoardFrom.favorite)).setup().get();
		ForumScreens.waitForRow(boardPage.getWindow().getDecorView(), "Knots");
		assertFalse(ForumScreens.rowTexts(boardPage.getWindow().getDecorView()).contains("Weather"));
	}

	@Test
	public void articlePicturesOpenInViewerToSwipe() throws Exception {
		AppRun.registerByEmail(backend, "photographer67@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Photographers", "Ansel");
		// One paragraph with two pictures gives the viewer two pages.
		List<IParagraph> paragraphs = new ArrayList<IParagraph>(Collections.singletonList(
				new ForumScreens.EditorParagraph("Two views", Arrays.asList(ForumScreens.picture(), ForumScreens.picture()))));
		// ForumScreens.await returns a pair, and its second element is the created article.
		ForumArticleDto article = ForumScreens.await(CurryManagers.forumDaemon.createMultiParagraphArticle(board.getId(), board.getTitle(), "Valley", paragraphs, "test")).second;
		Activity page = open(article, "Two views");
		View root = page.getWindow().getDecorView();
		ForumScreens.waitFor(() -> button(root, R.id.articlePictureImageView) != null, "the article's picture");

		button(root, R.id.articlePictureImageView).performClick();
		ForumImageViewerActivity viewer = ForumScreens.startedActivity(ForumImageViewerActivity.class);
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.photoViewPager);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(0, pages.getCurrentItem());
		// The title counts pages from one as current/total: index 0 of 2 reads "1/2", and after
		// setCurrentItem(1) it reads "2/2".
		assertEquals("1/2", viewer.getSupportActionBar().getTitle().toString());
		pages.setCurrentItem(1);
		assertEquals("2/2", viewer.getSupportActionBar().getTitle().toString());

		// Save keeps the shown picture on the device: the bytes the app uploaded.
		shadowOf(viewer).clickMenuItem(R.id.saveImage);
		ForumScreens.waitFor(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()), "the picture saved");
		// The second picture's original URL is resolved from the converted article. Its path after
		// endpoint and bucket is the S3 key, and the file that UrlFileType maps the URL to must
		// hold the same bytes.
		String url = CurryManagers.forumDaemon.forumArticleDtoConvertToArticle(article).resolveNormalThumbnailUrls().get(1).getOriginal();
		assertArrayEquals(backend.s3().content(url.replaceFirst("^http://[^/]+/[^/]+/", "")), Files.readAllBytes(UrlFileType.FORUM_PRESERVE_IMAGES.getFile(url).toPath()));
	}

	@Test
	public void articleOfKindFromNewerVersionOpens() throws Exception {
		AppRun.registerByEmail(backend, "futurist69@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Futurists", "Wells");
		// Creates the article from a raw JSON body through forumService, so the stored body type
		// is whatever the string names.
		ForumArticleDto article = AppRun.await(CurryManagers.forumService.createArticle(board.getId(), "{\"@type\":\"HologramArticle\",\"title\":\"Beam\"}"), 10000);
		// The body, of a kind this version cannot show, takes an unknown row; the page opens.
		open(article, "Wells");
	}

	@Test
	public void textArticleStoredWithoutPicturesOpens() throws Exception {
		AppRun.registerByEmail(backend, "poet70@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Poets", "Byron");
		// The body names NormalArticle with only a title and no picture field; the page must still
		// open and show that title.
		ForumArticleDto article = AppRun.await(CurryManagers.forumService.createArticle(board.getId(), "{\"@type\":\"NormalArticle\",\"title\":\"She walks in beauty\"}"), 10000);
		open(article, "She walks in beauty");
	}

	/**
	 * The author (alias Drake) posts "Weather" and then "Knots" in a new board; the signed-in user
	 * is then a member reading. Returns "Weather".
	 */
	private static ForumArticleDto readerOfArticleBy(String author) throws Exception {
		AppRun.registerByEmail(backend, author + "@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Sailors of " + author, "Drake");
		ForumArticleDto weather = ForumScreens.post(board, "Weather", "Wind from the west");
		ForumScreens.post(board, "Knots", "The bowline holds");
		// Registering a second account leaves the author no longer signed in. The reader-side menu
		// checks rely on this, and joining as Reader makes the new account a member.
		AppRun.registerByEmail(backend, "reader-of-" + author + "@example.com");
		AppRun.await(CurryManagers.forumDaemon.joinBoard(board, "Reader", null, null), 10000);
		return weather;
	}

	/**
	 * Waits for the body text of the Weather article that readerOfArticleBy returns.
	 */
	private static Activity open(ForumArticleDto article) throws Exception {
		return open(article, "Wind from the west");
	}

	/** The article page as its short URL opens it, once the article's text is shown. */
	private static Activity open(ForumArticleDto article, String text) throws Exception {
		// Only the short URL is given, so the page itself must resolve which article to show;
		// waitForRow blocks until the text is listed.
		Activity page = Robolectric.buildActivity(ArticleReplyListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(article.getShortUrl()))).setup().get();
		ForumScreens.waitForRow(page.getWindow().getDecorView(), text);
		return page;
	}

	private static ArticleReplyListFragment fragment(Activity page) {
		// Scans the activity's support fragments for the article fragment and throws an
		// AssertionError when none is attached.
		for (Fragment fragment : ((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ArticleReplyListFragment) {
				return (ArticleReplyListFragment) fragment;
			}
		}
		throw new AssertionError("no article fragment");
	}

	/** The view with id inside a row of the page's lists, or null. */
	private static View button(View root, int id) {
		// rowWithId finds the list row containing a view with this id. When no row has it yet the
		// method returns null, which callers poll on.
		View row = ForumScreens.rowWithId(root, id);
		return row == null ? null : row.findViewById(id);
	}
}

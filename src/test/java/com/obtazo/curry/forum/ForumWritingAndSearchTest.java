/*
 * Runs the app's forum screens under Robolectric. Each test registers a user on the shared backend
 * and joins a board on it, then works activities and fragments through clicks, touches, text and
 * activity results. Asynchronous results are waited for with polling helpers, and what was stored
 * is read back through the forum daemon. Registering again switches the current user, which is how
 * an author and a reader, or a proposer and a voter, share one test. A system property points the
 * short-URL client at the backend for the whole class. Each test starts with the device prepared
 * by the @Before method.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.BoardVotingArticle;
import com.obtazo.curry.forum.model.article.DimensionPicture;
import com.obtazo.curry.forum.model.article.NormalArticle;
import com.obtazo.curry.forum.model.article.YoutubeArticle;
import com.obtazo.curry.forum.model.voting.BoardVotingAllInfo;
import com.obtazo.curry.forum.voting.AboutBoardVotingActivity;
import com.obtazo.curry.forum.widget.CreateArticleImagePreviewer;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.youtube.YoutubeVideo;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BitlyApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the screens a user starts on: a member writes an article of text,
 * a picture and a second paragraph from the board page (not with a blank header), leaves it and
 * sends it from its draft, and one of a YouTube video, shown with its thumbnail on the board page
 * and its own page; a shared link is previewed
 * with its page's title, picture and short URL; a reader likes an article on its page once; a
 * proposal is made on the voting screen (one at a time), its article is published from there on a
 * board picked in the editor, and a member votes on it from that article; the forum search and the
 * site search find boards and tagged articles from their search boxes.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ForumWritingAndSearchTest extends AppTest {

	@BeforeClass
	public static void pointBitlyAtBackend() {
		// Static setup can use the backend because it is static; the short URLs checked later must
		// start with this same API URL.
		System.setProperty(BitlyApi.API_URL_PROPERTY, backend.bitly().apiUrl());
	}

	@AfterClass
	public static void forgetBitly() {
		// Cleared after the class so later test classes use the client's own URL again.
		System.clearProperty(BitlyApi.API_URL_PROPERTY);
	}

	@Before
	public void device() {
		// Each test runs on a device without Play services and with the start permissions already
		// granted.
		AppRun.withoutPlayServices();
		AppRun.grantStartPermissions();
	}

	@Test
	public void memberWritesArticleOfTextAndPictureFromBoardPage() throws Exception {
		AppRun.registerByEmail(backend, "writer59@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Anglers", "Hook");
		ArticleListActivity page = Robolectric.buildActivity(ArticleListActivity.class,
				ArticleListActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), board, IAnalyticsService.ForumBoardFrom.favorite)).setup().get();
		// Tapping the button before this listener is set would act on a page whose join status is
		// not loaded yet.
		ForumScreens.waitFor(() -> page.findViewById(R.id.shareTextView).hasOnClickListeners(), "the board's join status");

		page.findViewById(R.id.fab).performClick();
		// startedActivity builds the editor from the intent the tap started; the board page stays
		// open and is checked again after sending.
		CreateArticleActivity editor = ForumScreens.startedActivity(CreateArticleActivity.class);
		EditText header = (EditText) editor.findViewById(R.id.headerEditText);
		EditText text = (EditText) editor.findViewById(R.id.articleTitleEditText);
		long now = android.os.SystemClock.uptimeMillis();
		// A touch down and up at (1,1) on the text field, as a finger would give it, before its
		// text is set.
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		text.setText("Pike at the north shore");
		// The text is filled but the header is still blank, so the send item must stay disabled.
		assertFalse("an article without header cannot be sent", ForumScreens.toolbarMenu(editor, R.id.sendItem).findItem(R.id.sendItem).isEnabled());

		header.setText("Ice fishing");
		editor.findViewById(R.id.galleryBtn).performClick();
		// Advances the main looper's clock by 600 ms so work posted for that span runs before the
		// picker is checked.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		ViewGroup picker = (ViewGroup) editor.findViewById(R.id.picturePicker);
		assertTrue("the first tap opens the picker", picker.isShown());
		// The picker's first row fills asynchronously; its first child is the entry tapped next,
		// and answerWithPicture answers the picker with the test picture.
		ForumScreens.waitFor(() -> ((ViewGroup) picker.getChildAt(0)).getChildCount() > 0, "the quick picker's \"more\"");
		((ViewGroup) picker.getChildAt(0)).getChildAt(0).performClick();
		ForumScreens.answerWithPicture(editor);
		// Layout gives the views real sizes; without it the width checks below would see zero.
		AppRun.layOut(editor);
		View cell = (View) editor.findViewById(R.id.previewImage).getParent();
		assertTrue("the picked picture's cell shows", cell.isShown() && cell.getWidth() > 0 && cell.findViewById(R.id.removeBtn).getWidth() > 0);
		// Tapping the "add paragraph" text adds a second paragraph, which is index 1 below.
		ForumScreens.tap(editor.getWindow().getDecorView(), editor.getString(R.string.add_paragraph));
		fragment(editor, CreateArticleFragment.class).editView.getParagraphs().get(1).getEditTextView().setText("Bring a drill");
		// Left unsent, it is kept as a draft that the editor opens with next time.
		editor.onBackPressed();
		// The same button opens the editor again. It must come up with the draft's header, text,
		// picture and paragraph, since it is sent without filling anything in.
		page.findViewById(R.id.fab).performClick();
		CreateArticleActivity reopened = ForumScreens.startedActivity(CreateArticleActivity.class);
		ForumScreens.send(reopened);
		// Sending finishes the editor, so isFinishing marks the send as done.
		ForumScreens.waitFor(reopened::isFinishing, "the article sent");

		ForumScreens.waitForRow(page.getWindow().getDecorView(), "Ice fishing");
		// Exactly one article means the draft was sent once, and leaving the editor did not post
		// it.
		List<Article> listed = AppRun.await(CurryManagers.forumDaemon.listArticlesByTimeScore(board.getId(), new ArrayList<Article>()), 10000);
		assertEquals(1, listed.size());
		NormalArticle body = (NormalArticle) listed.get(0).getArticleBody();
		assertEquals("Ice fishing", body.getHeader());
		assertEquals("Pike at the north shore", body.getTitle());
		// Index 1 of all paragraphs is the one added in the editor, and its text is read as its
		// title.
		assertEquals("Bring a drill", body.resolveAllParagraphs().get(1).getTitle());
		assertEquals(1, body.getPictures().size());
		// The picture's URL is turned back into its storage key, and the stored bytes must exist
		// there.
		assertTrue("the picture is the upload", backend.s3().content(key(body.getPictures().get(0))) != null);
	}

	@Test
	public void picturesClearedThenOneAddedLeaveNoStaleRemoveButton() throws Exception {
		AppRun.registerByEmail(backend, "writer60@example.com");
		// The previewer is tested alone, without an editor, on the application context.
		CreateArticleImagePreviewer previewer = new CreateArticleImagePreviewer(RuntimeEnvironment.getApplication());
		Uri picture = ForumScreens.picture();
		previewer.addImage(picture);
		previewer.addImage(picture);
		previewer.removeAllImages();
		// The sequence is two pictures, then clear, then one: the first row then has a filled
		// first cell and a second cell that once held a picture.
		previewer.addImage(picture);
		// A remove button left in the second cell would remove a picture that is no longer there.
		View secondCell = ((ViewGroup) previewer.getChildAt(0)).getChildAt(1);
		assertEquals(View.GONE, secondCell.findViewById(R.id.removeBtn).getVisibility());
		// Only the last picture added remains.
		assertEquals(1, previewer.getUris().size());
	}

	@Test
	public void youtubeVideoPostedFromEditorShowsWithItsThumbnail() throws Exception {
		AppRun.registerByEmail(backend, "youtuber59@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Pianists", "Keys");
		ArticleListActivity page = Robolectric.buildActivity(ArticleListActivity.class,
				ArticleListActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), board, IAnalyticsService.ForumBoardFrom.favorite)).setup().get();
		// A finger tap through touch events, not performClick, so the button reacts as to a real
		// touch.
		ForumScreens.fingerTap(page, page.findViewById(R.id.fab));
		CreateArticleActivity editor = ForumScreens.startedActivity(CreateArticleActivity.class);
		((EditText) editor.findViewById(R.id.headerEditText)).setText("Morning piano");
		ForumScreens.fingerTap(editor, editor.findViewById(R.id.articleTitleEditText));
		ForumScreens.fingerTap(editor, editor.findViewById(R.id.youtubeBtn));
		// A one-element array lets the lambda keep the intent it found.
		Intent[] picker = new Intent[1];
		ForumScreens.waitFor(() -> (picker[0] = ForumScreens.nextStarted()) != null, "the YouTube picker");
		YoutubeVideo video = new YoutubeVideo();
		video.setId("vid-piano-1");
		// The picker's answer carries a video whose only set field is its id.
		shadowOf(editor).receiveResult(picker[0], Activity.RESULT_OK, video.createIntent());
		ForumScreens.send(editor);
		ForumScreens.waitFor(editor::isFinishing, "the article sent");

		View root = page.getWindow().getDecorView();
		// The board page must show the article as a row with a YouTube thumbnail view.
		ForumScreens.waitFor(() -> ForumScreens.shownInRow(root, R.id.youtubeThumbnailView) != null, "the video on the board page");
		ForumScreens.tap(root, "Morning piano");
		Activity article = ForumScreens.startedActivity(ArticleReplyListActivity.class);
		ForumScreens.waitFor(() -> ForumScreens.shownInRow(article.getWindow().getDecorView(), R.id.youtubeThumbnailView) != null, "the video on its page");
		YoutubeArticle body = (YoutubeArticle) AppRun.await(CurryManagers.forumDaemon.listArticlesByTimeScore(board.getId(), new ArrayList<Article>()), 10000).get(0).getArticleBody();
		// The stored thumbnail is the video's high-quality thumbnail URL, derived from the id
		// alone.
		assertEquals(video.getHqThumbnailUrl(), body.getThumbnailUrls().get(0).getOriginal());
	}

	@Test
	public void sharedLinkIsPreviewedWithPageTitlePictureAndShortUrl() throws Exception {
		AppRun.registerByEmail(backend, "sharer59@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Cyclists", "Spoke");
		// The test picture's bytes are served as the page's cover image.
		byte[] jpeg = Files.readAllBytes(new File(ForumScreens.picture().getPath()).toPath());
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// HttpServer.create binds right away, so the port is known before start and can be put
		// into the page below.
		String siteUrl = "http://127.0.0.1:" + site.getAddress().getPort();
		// The <title> "x" differs from og:title, so the header check below shows that og:title is
		// the one used.
		site.createContext("/tour", exchange -> respond(exchange, "text/html", ("<html><head><title>x</title>"
				+ "<meta property=\"og:title\" content=\"Tour stage 5\"><meta property=\"og:image\" content=\"" + siteUrl + "/cover.jpg\">"
				+ "</head></html>").getBytes(StandardCharsets.UTF_8)));
		site.createContext("/cover.jpg", exchange -> respond(exchange, "image/jpeg", jpeg));
		site.start();
		try {
			// A share intent whose text has words before the URL, so the link must be picked out
			// of the text.
			Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Read this " + siteUrl + "/tour");
			CreateArticleActivity editor = Robolectric.buildActivity(CreateArticleActivity.class,
					CreateArticleActivity.CreateIntent.shareFrom(RuntimeEnvironment.getApplication(), share, board)).setup().get();
			EditText header = (EditText) editor.findViewById(R.id.headerEditText);
			EditText text = (EditText) editor.findViewById(R.id.articleTitleEditText);
			ForumScreens.waitFor(() -> "Tour stage 5".equals(header.getText().toString()), "the page's title as header");
			// The text becomes a short URL from the Bitly client, which starts with the backend's
			// API URL set for the class.
			ForumScreens.waitFor(() -> text.getText().toString().startsWith(backend.bitly().apiUrl() + "/"), "the short URL as text");
			CreateArticleFragment form = fragment(editor, CreateArticleFragment.class);
			// The picture loader hands its answers over after a short delay on the main looper, as the
			// device's clock moves on.
			ForumScreens.waitFor(() -> {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				// Each poll moves the looper on 100 ms, until some paragraph holds an image URI.
				return form.editView.getParagraphs().stream().anyMatch(paragraph -> !paragraph.getImageUris().isEmpty());
			}, "the page's picture");

			ForumScreens.send(editor);
			ForumScreens.waitFor(editor::isFinishing, "the article sent");
			NormalArticle body = (NormalArticle) AppRun.await(CurryManagers.forumDaemon.listArticlesByTimeScore(board.getId(), new ArrayList<Article>()), 10000).get(0).getArticleBody();
			assertEquals("Tour stage 5", body.getHeader());
			// The title is passed as the failure message, so a wrong text shows what it was.
			assertTrue(body.getTitle(), body.getTitle().startsWith(backend.bitly().apiUrl() + "/"));
			assertEquals(1, body.getPictures().size());
		} finally {
			site.stop(0);
		}
	}

	@Test
	public void readerLikesArticleOnItsPageOnce() throws Exception {
		AppRun.registerByEmail(backend, "author65@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Gardeners", "Rose");
		ForumArticleDto article = ForumScreens.post(board, "Tomatoes", "Staked and watered");
		// A second registration makes the reader the current user; the author's article stays on
		// the backend.
		AppRun.registerByEmail(backend, "reader65@example.com");
		AppRun.await(CurryManagers.forumDaemon.joinBoard(board, "Fern", null, null), 10000);
		// The article is opened the way a link opens it, with ACTION_VIEW on its short URL.
		Activity page = Robolectric.buildActivity(ArticleReplyListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(article.getShortUrl()))).setup().get();
		View root = page.getWindow().getDecorView();
		ForumScreens.waitFor(() -> ForumScreens.rowWithId(root, R.id.likeArticleBtn) != null, "the like button");

		// rowWithId returns the row that holds the button, and the button is looked up within it.
		View like = ForumScreens.rowWithId(root, R.id.likeArticleBtn).findViewById(R.id.likeArticleBtn);
		like.performClick();
		ForumScreens.waitFor(like::isSelected, "the like shown");
		// The selected state and the backend count are waited for separately, since the view can
		// change before the count is stored.
		ForumScreens.waitFor(() -> likes(board, article) == 1, "the like counted");
		like.performClick();
		// Gives a second like request 300 ms to reach the backend before the count is checked
		// unchanged.
		AppRun.settle(300);
		assertEquals("a liked article is not liked again", 1, likes(board, article));
	}

	@Test
	public void proposalIsMadeOnVotingScreenOneAtATime() throws Exception {
		AppRun.registerByEmail(backend, "proposer69@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Paper crafts", "Fold");
		ForumScreens.post(board, "Hello", "My first crane");
		// The controller is kept so the screen can be paused, stopped and destroyed at the end.
		org.robolectric.android.controller.ActivityController<AboutBoardVotingActivity> aboutScreen =
				Robolectric.buildActivity(AboutBoardVotingActivity.class, new AboutBoardVotingActivity.CreateIntent(RuntimeEnvironment.getApplication())).setup();
		FragmentActivity about = aboutScreen.get();
		View aboutRoot = about.getWindow().getDecorView();
		// The hint shows only while there is no proposal at all (the class's other test may have made one).
		List<BoardVotingDto> earlier = AppRun.await(CurryManagers.forumDaemon.listVotings(null), 10000);
		if (earlier.isEmpty()) {
			ForumScreens.waitFor(() -> about.findViewById(R.id.createVotingHintTextView).isShown(), "no voting yet");
		} else {
			// With earlier proposals the first one's row must show and the hint must not.
			ForumScreens.waitForRow(aboutRoot, earlier.get(0).getTitle());
			assertFalse(about.findViewById(R.id.createVotingHintTextView).isShown());
		}

		about.findViewById(R.id.floatingActionButton).performClick();
		CreateBoardVotingActivity create = ForumScreens.startedActivity(CreateBoardVotingActivity.class);
		((EditText) create.findViewById(R.id.boardTitleEditText)).setText("Origami");
		((EditText) create.findViewById(R.id.boardDescriptionEditText)).setText("Folding paper");
		Spinner categories = (Spinner) create.findViewById(R.id.boardCategorySpinner);
		// The category list loads asynchronously; the second entry is picked once it exists.
		ForumScreens.waitFor(() -> categories.getAdapter().getCount() > 1, "the categories");
		categories.setSelection(1);
		ForumScreens.tap(create.getWindow().getDecorView(), create.getString(R.string.choose_icon));
		Intent[] crop = new Intent[1];
		ForumScreens.waitFor(() -> (crop[0] = ForumScreens.nextStarted()) != null, "the icon crop");
		// The crop screen writes the cropped icon to the file it was given.
		try (FileOutputStream out = new FileOutputStream(CurryManagers.curryFileService.getTempFile("temp_board_icon.jpg"))) {
			out.write(Files.readAllBytes(new File(ForumScreens.picture().getPath()).toPath()));
		}
		shadowOf(create).receiveResult(crop[0], Activity.RESULT_OK, new Intent());
		Fragment form = fragment(create, CreateBoardVotingFragment.class);
		// The fragment's options menu is inflated into a RoboMenu and its create item is selected
		// directly, not through the toolbar.
		Menu menu = new org.robolectric.fakes.RoboMenu(create);
		form.onCreateOptionsMenu(menu, create.getMenuInflater());
		form.onOptionsItemSelected(menu.findItem(R.id.createBoardVoting));
		ForumScreens.waitFor(create::isFinishing, "the proposal made");

		// returnResult hands the finished creator's result to the about screen, which then shows
		// the promote dialog.
		ForumScreens.returnResult(about, create);
		assertTrue(AppRun.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(about.getString(R.string.dialog_promote_voting_title)));
		// The positive button opens the editor that sendVotingArticle fills and sends.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BoardVotingArticle article = (BoardVotingArticle) sendVotingArticle(board, "A board for origami?").getArticleBody();
		ForumScreens.waitForRow(aboutRoot, "Origami");
		// The first listed proposal must be the new one, made by the current user and linked from
		// the article.
		BoardVotingDto voting = AppRun.await(CurryManagers.forumDaemon.listVotings(null), 10000).get(0);
		assertEquals("Origami", voting.getTitle());
		assertEquals(CurryManagers.pref.getUid(), voting.getCreatorUid());
		assertEquals(voting.getBoardVotingId(), article.getBoardVotingId());
		assertEquals("A board for origami?", article.getHeader());

		about.findViewById(R.id.floatingActionButton).performClick();
		assertEquals("one proposal at a time", about.getString(R.string.board_voting_limit), ShadowToast.getTextOfLatestToast());
		// After the limit toast, no activity is started.
		assertEquals(null, ForumScreens.nextStarted());

		// Its creator closes it.
		ForumScreens.rowWithId(aboutRoot, R.id.closeButton).findViewById(R.id.closeButton).performClick();
		// The negative button is the one that goes on to close, as the success toast then shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ForumScreens.waitFor(() -> about.getString(R.string.close_board_voting_success).equals(ShadowToast.getTextOfLatestToast()), "the proposal closed");
		// Closing the already closed proposal returns false.
		assertFalse(AppRun.await(CurryManagers.forumDaemon.closeVoting(voting.getBoardVotingId()), 10000));
		aboutScreen.pause().stop().destroy();
	}

	@Test
	public void memberVotesOnProposalFromItsArticle() throws Exception {
		AppRun.registerByEmail(backend, "proposer70@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Board makers", "Maker");
		// The first explore category is used for the proposal made through the service below.
		BoardCategoryDto games = AppRun.await(CurryManagers.forumDaemon.listBoardCategoryExploreDtos(0, 10), 10000).get(0).getBoardCategoryFullDto().getCategory();
		ForumScreens.post(board, "Hello", "We make boards");
		// The proposal is made directly through the service, with an icon URL instead of a cropped
		// file.
		BoardVotingDto voting = AppRun.await(CurryManagers.boardVotingService.createVoting("Kites", "Flying kites", games, "https://cdn.example/kite.png", null), 10000);
		View aboutRoot = Robolectric.buildActivity(AboutBoardVotingActivity.class, new AboutBoardVotingActivity.CreateIntent(RuntimeEnvironment.getApplication())).setup().get().getWindow().getDecorView();
		ForumScreens.waitForRow(aboutRoot, "Kites");
		// The promote button opens the editor for the voting article.
		ForumScreens.rowWithId(aboutRoot, R.id.promoteButton).findViewById(R.id.promoteButton).performClick();
		ForumArticleDto article = sendVotingArticle(board, "New board?").getForumArticleDto();
		// The voter becomes the current user and joins, so the vote is taken from a member.
		AppRun.registerByEmail(backend, "voter70@example.com");
		AppRun.await(CurryManagers.forumDaemon.joinBoard(board, "Breeze", null, null), 10000);

		Activity page = Robolectric.buildActivity(ArticleReplyListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(article.getShortUrl()))).setup().get();
		View root = page.getWindow().getDecorView();
		ForumScreens.waitFor(() -> ForumScreens.shownInRow(root, R.id.voteAgreeButton) != null, "the vote buttons");
		// A finger's tap where the agree button lies on the laid-out page.
		((RecyclerView) page.findViewById(R.id.articleReplyListView)).scrollToPosition(0);
		// Scrolling to the top and laying out give the button a position on screen for the
		// finger's events.
		AppRun.layOut(page);
		View button = page.findViewById(R.id.voteAgreeButton);
		assertTrue("the agree button laid out", button != null && button.isShown());
		AppRun.finger(page, button, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// The "finished" toast marks the vote as stored.
		ForumScreens.waitFor(() -> page.getString(R.string.finished).equals(ShadowToast.getTextOfLatestToast()), "the vote taken");

		BoardVotingAllInfo info = AppRun.await(CurryManagers.forumDaemon.loadBoardVotingAllInfo(voting.getBoardVotingId()), 10000);
		assertEquals(1, info.getAgreeCount());
		assertEquals(0, info.getDisagreeCount());
		// hasVoteAgree is read for the current user, the voter.
		assertTrue(info.hasVoteAgree());

		// Its proposer closes it, so other proposals may follow.
		AppRun.registerByEmail(backend, "proposer70@example.com");
		// The proposer may close it, and the call returns true.
		assertTrue(AppRun.await(CurryManagers.forumDaemon.closeVoting(voting.getBoardVotingId()), 10000));
	}

	@Test
	public void forumSearchBoxFindsBoardsAndTaggedArticles() throws Exception {
		AppRun.registerByEmail(backend, "searcher71@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Climbing crew", "Rope");
		ForumScreens.post(board, "Bouldering", "Who comes to the #crag tomorrow?");
		SearchForumActivity search = Robolectric.buildActivity(SearchForumActivity.class).setup().get();
		View root = search.getWindow().getDecorView();

		SearchView box = searchBox(search);
		// Each query is submitted. "crag" and "#crag" both find the tagged article, and "climbing"
		// finds the board by a lower-case part of its title.
		box.setQuery("crag", true);
		ForumScreens.waitForRow(root, "Bouldering");
		box.setQuery("#crag", true);
		ForumScreens.waitForRow(root, "Bouldering");
		box.setQuery("climbing", true);
		ForumScreens.waitForRow(root, "Climbing crew");
	}

	@Test
	public void siteSearchBoxFindsBoardThatOpensAndSaysWhenNothingFound() throws Exception {
		AppRun.registerByEmail(backend, "searcher72@example.com");
		// The board is created on the backend with an icon; its id is compared with the board the
		// result opens.
		String boardId = backend.forum().createBoard("owner-of-skiers", "Skiers of the Alps", "", ForumScreens.ICON, "c1", null).id;
		Activity search = Robolectric.buildActivity(SearchBoardActivity.class,
				SearchBoardActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), IAnalyticsService.SearchBoardFrom.favorite)).setup().get();
		View root = search.getWindow().getDecorView();
		SearchView box = searchBox(search);

		box.setQuery("zzz", true);
		// A query with no match shows the no-result layout.
		ForumScreens.waitFor(() -> search.findViewById(R.id.searchNoResultLayout).isShown(), "no result");
		box.setQuery("alps", true);
		// waitForRow returns the row, and the tap is made on the title within it.
		ForumScreens.tap(ForumScreens.waitForRow(root, "Skiers of the Alps"), "Skiers of the Alps");
		ArticleListActivity opened = ForumScreens.startedActivity(ArticleListActivity.class);
		assertEquals(boardId, ArticleListActivity.CreateIntent.findBoardDto(opened.getIntent()).get().getId());
		// After a query with results, the no-result layout is hidden again.
		assertFalse(search.findViewById(R.id.searchNoResultLayout).isShown());
	}

	/** The search box of a search screen's toolbar, expanded as the screen opens. */
	private static SearchView searchBox(Activity screen) throws InterruptedException {
		MenuItem item = ForumScreens.toolbarMenu(screen, R.id.searchItem).findItem(R.id.searchItem);
		// Expanded only if still collapsed, so the action view returned is the open search box.
		if (!item.isActionViewExpanded()) {
			item.expandActionView();
		}
		return (SearchView) item.getActionView();
	}

	private static long likes(ForumBoardDto board, ForumArticleDto article) {
		try {
			// Checked exceptions become AssertionError, so the helper can be used inside waitFor
			// conditions.
			return AppRun.await(CurryManagers.forumDaemon.findArticleByIdAsync(board.getId(), article.getId()), 10000).getLikeCount();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The S3 key of an uploaded picture: http://<endpoint>/<bucket>/<key>. */
	private static String key(DimensionPicture picture) {
		// Drops the scheme, the endpoint and the first path segment. With endpoint "h", bucket "b"
		// and path "p/q.jpg" it returns "p/q.jpg"; a URL not shaped so comes back unchanged.
		return picture.getUrl().replaceFirst("^http://[^/]+/[^/]+/", "");
	}

	private static void respond(com.sun.net.httpserver.HttpExchange exchange, String contentType, byte[] body) throws java.io.IOException {
		// The type and length are set before the body is written; closing the stream ends the
		// exchange.
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Writes the voting article in the editor the voting screen opened, on the board tapped in its
	 * board picker, and reads it back as the board's newest article.
	 */
	private static Article sendVotingArticle(ForumBoardDto board, String header) throws Exception {
		CreateArticleActivity editor = ForumScreens.startedActivity(CreateArticleActivity.class);
		View root = editor.getWindow().getDecorView();
		((EditText) editor.findViewById(R.id.headerEditText)).setText(header);
		// The board picker is waited for until the board's title appears anywhere on screen.
		ForumScreens.waitFor(() -> AppRun.visibleTexts(root).contains(board.getTitle()), "the board picker");
		ForumScreens.tap(root, board.getTitle());
		// The toolbar's title turning into the board's title is taken as the sign the board was
		// picked.
		ForumScreens.waitFor(() -> board.getTitle().equals(String.valueOf(((Toolbar) editor.findViewById(R.id.toolBar)).getTitle())), "the board picked");
		ForumScreens.send(editor);
		ForumScreens.waitFor(editor::isFinishing, "the voting article sent");
		// The first article listed by time score is read back as the one just sent.
		return AppRun.await(CurryManagers.forumDaemon.listArticlesByTimeScore(board.getId(), new ArrayList<Article>()), 10000).get(0);
	}

	@SuppressWarnings("unchecked")
	private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> fragmentClass) {
		// Returns the first fragment of the given class and fails the test if there is none;
		// isInstance checks the type before the unchecked cast.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragmentClass.isInstance(fragment)) {
				return (F) fragment;
			}
		}
		throw new AssertionError("no " + fragmentClass.getSimpleName());
	}
}

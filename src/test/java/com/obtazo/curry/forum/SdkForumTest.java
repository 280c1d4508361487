package com.obtazo.curry.forum;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 107 and 108: another app opens a board, or the article editor of a board, with a
 * curryga://sdk link whose second path segment is the board id; the app looks the board up and
 * hands over to the board's page or the editor, and a link to no board opens nothing.
 */
public class SdkForumTest extends AppTest {

	private String boardId;

	@Before
	public void userAndBoard() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "sdk-reader@example.com");
		boardId = backend.forum().createBoard("owner-uid", "Dragon Riders", "Wings", null, "c1", null).id;
	}

	@Test
	public void boardLinkOpensTheBoardPage() throws Exception {
		Intent next = open(SdkOpenBoardActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("curryga://sdk/board/" + boardId)));
		assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(boardId, ArticleListActivity.CreateIntent.findBoardDto(next.getExtras()).get().getId());

		assertNull(open(SdkOpenBoardActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("curryga://sdk/board/b-none"))));
		// no board id in the link
		assertNull(open(SdkOpenBoardActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("curryga://sdk/board/"))));
	}

	@Test
	public void createArticleLinkOpensTheEditorWithSubjectAndPicture() throws Exception {
		Uri picture = Uri.parse("content://media/external/images/media/7");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("curryga://sdk/createArticle/" + boardId))
				.putExtra(Intent.EXTRA_SUBJECT, "Our first flight").putExtra(Intent.EXTRA_STREAM, picture);
		Intent next = open(SdkCreateArticleActivity.class, link);
		assertEquals(CreateArticleActivity.class.getName(), next.getComponent().getClassName());
		ForumBoardDto board = CreateArticleActivity.CreateIntent.getBoardDto(next.getExtras());
		assertEquals(boardId, board.getId());
		assertEquals("Dragon Riders", board.getTitle());
		assertEquals("Our first flight", next.getStringExtra("CLIP_DATA"));
		assertEquals(picture, CreateArticleActivity.CreateIntent.getPictureInfo(next.getExtras()).get().getUri());

		// the picture is optional
		Intent plain = open(SdkCreateArticleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("curryga://sdk/createArticle/" + boardId)));
		assertTrue(!CreateArticleActivity.CreateIntent.getPictureInfo(plain.getExtras()).isPresent());
		assertNull(open(SdkCreateArticleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("curryga://sdk/createArticle/b-none"))));
	}

	/**
	 * Another app's startActivity of the link: the system resolves it by the manifest's filter to
	 * the expected activity, which finishes in any case. Returns the screen it opened, null if
	 * none.
	 */
	private static Intent open(Class<? extends Activity> expected, Intent link) throws Exception {
		Application application = (Application) RuntimeEnvironment.getApplication();
		ResolveInfo resolved = application.getPackageManager().resolveActivity(link, 0);
		assertEquals(expected.getName(), resolved.activityInfo.name);
		Activity activity = Robolectric.buildActivity(expected, link).setup().get();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("still open: " + AppRun.describe(activity));
			}
			AppRun.settle(50);
		}
		return shadowOf(application).getNextStartedActivity();
	}
}

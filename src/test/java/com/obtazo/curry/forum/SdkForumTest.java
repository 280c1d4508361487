package com.obtazo.curry.forum;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.NormalArticle;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app opens a board, or the article editor of a board, with a
 * curryga://sdk link whose second path segment is the board id; the app looks the board up and
 * hands over to the board's page or the editor (whose first paragraph holds the subject and
 * picture the other app sent, and is posted), and a link to no board opens nothing.
 */
public class SdkForumTest extends AppTest {

	private String boardId;

	@Before
	public void userAndBoard() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "sdk-reader@example.com");
		boardId = ForumScreens.joinNewBoard(backend, "Dragon Riders", "Rider").getId();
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
	public void createArticleLinkOpensTheEditorWithSubjectAndPictureThatAreSent() throws Exception {
		Uri picture = ForumScreens.picture();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("curryga://sdk/createArticle/" + boardId))
				.putExtra(Intent.EXTRA_SUBJECT, "Our first flight").putExtra(Intent.EXTRA_STREAM, picture);
		Intent next = open(SdkCreateArticleActivity.class, link);
		assertEquals(CreateArticleActivity.class.getName(), next.getComponent().getClassName());
		ForumBoardDto board = CreateArticleActivity.CreateIntent.getBoardDto(next.getExtras());
		assertEquals(boardId, board.getId());
		assertEquals("Dragon Riders", board.getTitle());
		assertEquals("Our first flight", next.getStringExtra("CLIP_DATA"));
		assertEquals(picture, CreateArticleActivity.CreateIntent.getPictureInfo(next.getExtras()).get().getUri());
		CreateArticleActivity editor = Robolectric.buildActivity(CreateArticleActivity.class, next).setup().get();
		((EditText) editor.findViewById(R.id.headerEditText)).setText("Flight log");
		ForumScreens.send(editor);
		ForumScreens.waitFor(editor::isFinishing, "the article sent");
		NormalArticle body = (NormalArticle) AppRun.await(CurryManagers.forumDaemon.listArticlesByTimeScore(boardId, new ArrayList<Article>()), 10000).get(0).getArticleBody();
		assertEquals("Our first flight", body.getTitle());
		assertEquals(1, body.getPictures().size());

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

/*
 * Creates a board through its screens under Robolectric and checks what the backend holds
 * afterwards. Each screen is built from the intent the previous one started, taken with
 * ForumScreens.startedActivity. Results go back to callers by hand with ForumScreens.returnResult,
 * in order from the innermost screen outwards. The test then reads the board from the intent of
 * the page that was opened. It checks the board's texts and creator alias, that its icon is stored
 * in the backend's S3, and that it has one invite article.
 */
package com.obtazo.curry.forum;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.view.BoardListActivity;
import com.obtazo.curry.model.forum.BoardCategoryFullDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From a category's board list: name and icon (both required), then the description; the
 * board is created with its icon uploaded, the creator's alias set, an invite article posted with
 * the share link, and the new board's page opened.
 */
public class CreateBoardTest extends AppTest {

	/**
	 * Runs before the test, so the screens built below start on a device without Play Services and
	 * with the start permissions already granted.
	 */
	@Before
	public void device() {
		AppRun.withoutPlayServices();
		AppRun.grantStartPermissions();
	}

	@Test
	public void createdBoardOpensWithCreatorAliasAndInviteArticle() throws Exception {
		AppRun.registerByEmail(backend, "founder56@example.com");
		// The first category the daemon lists becomes the new board's category; get(0) throws if
		// the backend lists none.
		BoardCategoryFullDto games = AppRun.await(CurryManagers.forumDaemon.listBoardCategoryExploreDtos(0, 10), 10000).get(0).getBoardCategoryFullDto();
		BoardListActivity boardList = Robolectric.buildActivity(BoardListActivity.class,
				BoardListActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), games, IAnalyticsService.EnterCategoryFrom.home)).setup().get();
		// The create item only starts CreateBoardActivity; startedActivity waits for that intent
		// and builds the screen from it.
		boardList.onOptionsItemSelected(new RoboMenuItem(R.id.createBoardItem));
		CreateBoardActivity create = ForumScreens.startedActivity(CreateBoardActivity.class);

		// Nothing filled in: warnings, and no next step.
		create.findViewById(R.id.nextBtn).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.noIconWarning).getVisibility());
		// nextStarted reads the started intents at this moment, so null shows the click started
		// nothing.
		assertNull(ForumScreens.nextStarted());

		create.findViewById(R.id.selectGuildIconLayout).performClick();
		// Waits for the picker the icon layout started and answers it with a generated JPEG, then
		// idles the main looper so the screen takes the picture in.
		ForumScreens.answerWithPicture(create);
		((EditText) create.findViewById(R.id.guildNameEditText)).setText("Chess Club");
		create.findViewById(R.id.nextBtn).performClick();
		CreateBoardDescriptionActivity description = ForumScreens.startedActivity(CreateBoardDescriptionActivity.class);
		((EditText) description.findViewById(R.id.guildDescriptionEditText)).setText("Openings and endgames");
		description.findViewById(R.id.submitBtn).performClick();

		// The created board asks for the creator's alias and icon.
		ActionBoardActivity alias = ForumScreens.startedActivity(ActionBoardActivity.class);
		((EditText) alias.findViewById(R.id.guildNicknameEditText)).setText("Kasparov");
		alias.findViewById(R.id.selectAliasIconView).performClick();
		ForumScreens.answerWithPicture(alias);
		alias.findViewById(R.id.positive).performClick();
		// Each waitFor also runs the app's file transfers, so uploads can finish; a screen's
		// result is read only after it has finished and set that result.
		ForumScreens.waitFor(alias::isFinishing, "the alias saved");
		// Without this hand-back the description screen never receives the alias screen's result.
		ForumScreens.returnResult(description, alias);
		ForumScreens.waitFor(description::isFinishing, "the board created");
		ForumScreens.returnResult(create, description);
		ForumScreens.waitFor(create::isFinishing, "the created board handed back");
		ForumScreens.returnResult(boardList, create);

		ArticleListActivity page = ForumScreens.startedActivity(ArticleListActivity.class);
		// get() throws if the started intent carries no board.
		ForumBoardDto board = ArticleListActivity.CreateIntent.findBoardDto(page.getIntent()).get();
		assertEquals("Chess Club", board.getTitle());
		assertEquals("Openings and endgames", board.getDescription());
		assertEquals("Kasparov", board.getCreator().getNickname());
		// The icon is the uploaded picture: http://<endpoint>/<bucket>/<key>.
		String iconKey = board.getIcon().replaceFirst("^http://[^/]+/[^/]+/", "");
		// The icon URL is the failure message, so a miss shows what was stored.
		assertTrue(board.getIcon(), backend.s3().content(iconKey) != null);
		List<Article> articles = AppRun.await(CurryManagers.forumDaemon.listArticlesByTimeScore(board.getId(), new ArrayList<Article>()), 10000);
		// The invite is the only article, so exactly one is expected.
		assertEquals(1, articles.size());
		assertTrue(articles.get(0).getArticleBody().getTitle(), articles.get(0).getArticleBody().getTitle().contains("https://share.example/g/" + board.getId()));
	}
}

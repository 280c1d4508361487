/*
 * Each test registers, seeds boards through the backend or the ForumScreens helpers, and opens
 * HomeActivity on one tab through tab(). It then drives that tab's fragment view with ForumScreens
 * row helpers, which run the main looper until the loaded rows show. A tap is checked by the
 * intent it starts. nextStarted consumes that intent, so each later check reads the next one.
 */
package com.obtazo.curry.forum;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.HomeActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.explore.ExploreFragment;
import com.obtazo.curry.forum.view.BoardListActivity;
import com.obtazo.curry.main.MainJoinBoardHotArticleFragment;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.tag.ExploreTagActivity;
import com.obtazo.curry.tag.RecentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Home's forum tabs: favourites shows the joined boards'
 * newest articles (and, with none joined, the way to enter an invite code), explore shows the
 * categories and tag pills that lead to board lists, tag pages and the recently visited categories.
 */
public class ForumHomeTabsTest extends AppTest {

	@Before
	public void device() {
		AppRun.withoutPlayServices();
		AppRun.grantStartPermissions();
	}

	@Test
	public void favouritesShowJoinedBoardsNewestArticleAndOpenThem() throws Exception {
		AppRun.registerByEmail(backend, "favourites@example.com");
		// The board is joined and the article posted before home opens, so the tab's first load
		// holds them.
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Pirates", "Hook");
		ForumScreens.post(board, "Treasure map", "X marks the spot");

		View favourites = tab(HomeActivity.HomeTab.BOARD_HOT_ARTICLE, MainJoinBoardHotArticleFragment.class);
		// Waits for the board's row, since the tab fills in only after the app's calls return.
		ForumScreens.waitForRow(favourites, "Pirates");
		ForumScreens.tap(favourites, "Treasure map");
		// The article's title opens its replies; this consumes that intent, so the board tap's
		// intent is read next.
		assertEquals(ArticleReplyListActivity.class.getName(), ForumScreens.nextStarted().getComponent().getClassName());
		ForumScreens.tap(favourites, "Pirates");
		Intent boardPage = ForumScreens.nextStarted();
		assertEquals(board.getId(), ArticleListActivity.CreateIntent.findBoardDto(boardPage).get().getId());
	}

	@Test
	public void emptyFavouritesTakeAnInviteCode() throws Exception {
		AppRun.registerByEmail(backend, "inviter@example.com");
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Gardeners", "Rose");
		// The first account takes its board's code; the second registration then leaves a user who
		// has joined nothing, so favourites is empty.
		String code = AppRun.await(CurryManagers.forumDaemon.acquireBoardPromoteCode(board.getId()), 10000).getCode();
		AppRun.registerByEmail(backend, "newcomer@example.com");

		View favourites = tab(HomeActivity.HomeTab.BOARD_HOT_ARTICLE, MainJoinBoardHotArticleFragment.class);
		ForumScreens.waitFor(() -> favourites.findViewById(R.id.remindLayout).isShown(), "the hint of an empty favourites tab");
		favourites.findViewById(R.id.favoriteRemindPromoteCode).performClick();
		EnterPromoteCodeActivity enter = ForumScreens.startedActivity(EnterPromoteCodeActivity.class);
		Button next = (Button) enter.findViewById(R.id.nextBtn);
		EditText codeField = (EditText) enter.findViewById(R.id.promoteCodeEditText);
		codeField.setText("  ");
		// A code of only spaces keeps the next button disabled.
		assertFalse("a blank code cannot be sent", next.isEnabled());

		codeField.setText("NOSUCHCODE");
		next.performClick();
		// The unknown code is refused by a toast; this waits until the latest toast shows that
		// text.
		ForumScreens.waitFor(() -> "This code is not valid".equals(ShadowToast.getTextOfLatestToast()), "the unknown code refused");

		codeField.setText(code);
		next.performClick();
		Intent[] invite = new Intent[1];
		// The one-element array lets the lambda keep the intent it consumed.
		ForumScreens.waitFor(() -> (invite[0] = ForumScreens.nextStarted()) != null, "the board's invite screen");
		assertEquals(BoardInviteActivity.class.getName(), invite[0].getComponent().getClassName());
		// The invite screen gets the board as the serializable extra "forumBoardDto".
		assertEquals("Gardeners", ((ForumBoardDto) invite[0].getSerializableExtra("forumBoardDto")).getTitle());
	}

	@Test
	public void exploreLeadsToCategoryBoardTagAndRecentPages() throws Exception {
		AppRun.registerByEmail(backend, "explorer@example.com");
		// The board gets an icon and category "c1"; the steps below expect a "Games" category row
		// and this board on the explore tab.
		backend.forum().createBoard("owner-uid", "Dragon Riders", "", ForumScreens.ICON, "c1", null);

		View explore = tab(HomeActivity.HomeTab.EXPLORE, ExploreFragment.class);
		ForumScreens.waitForRow(explore, "Games");
		ForumScreens.waitForRow(explore, "Popular");
		// rowTexts lays out every row in turn, so the board's title is found even when it is far
		// down the list.
		assertTrue(ForumScreens.rowTexts(explore).contains("Dragon Riders"));

		ForumScreens.tap(explore, "Games");
		Intent category = ForumScreens.nextStarted();
		// The category row starts the board list with that category in its intent.
		assertEquals("Games", BoardListActivity.CreateIntent.getBoardCategoryFullDto(category).getCategory().getTitle());

		// The tag pill lists the tag's categories.
		ForumScreens.tap(explore, "Popular");
		// The "Popular" pill opens a tag page whose list must show the "Games" category.
		ExploreTagActivity tagPage = ForumScreens.startedActivity(ExploreTagActivity.class);
		ForumScreens.waitForRow(tagPage.getWindow().getDecorView(), "Games");

		// A visited board's category is listed under the recent pill.
		ForumScreens.tap(explore, "Dragon Riders");
		ArticleListActivity boardPage = ForumScreens.startedActivity(ArticleListActivity.class);
		// The recent categories are read from prefs, so this waits until the opened board page has
		// recorded its category there.
		ForumScreens.waitFor(() -> !CurryManagers.pref.getRecentCategories().isEmpty(), "the board page opened");
		ForumScreens.tap(explore, "Recent");
		RecentActivity recent = ForumScreens.startedActivity(RecentActivity.class);
		ForumScreens.waitForRow(recent.getWindow().getDecorView(), "Games");
		// Finishes the board page the test opened.
		boardPage.finish();
	}

	/** Home opened on tab, and the view of that tab's fragment. */
	private static View tab(HomeActivity.HomeTab tab, Class<? extends Fragment> fragmentClass) {
		// Builds and sets up home with the tab in its intent, so that tab's fragment is created
		// and laid out.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				HomeActivity.CreateIntent.of(RuntimeEnvironment.getApplication(), "test", tab)).setup().get();
		// The tab must really be selected, or the fragment looked up below may not be the one
		// shown.
		assertEquals(tab, home.getSelectedTab());
		// The first fragment of the given class supplies the view the test drives.
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragmentClass.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		// Fails the test when home has no fragment of that class.
		throw new AssertionError("no " + fragmentClass.getSimpleName() + " on home");
	}
}

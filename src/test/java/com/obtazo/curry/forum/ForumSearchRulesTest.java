/*
 * Drives the forum daemon against the backend end to end. It registers a user, creates a board on
 * the backend and reads it back through the daemon, joins it, and posts an article whose text
 * carries a hashtag. The hashtag is then checked as a suggestion for its prefix and as a key to
 * that article. Site search is checked as matching part of a title, both as titles and as full
 * results.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.widget.IParagraph;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.SearchSiteResultDto;
import com.obtazo.curry.model.forum.SearchSiteTitleDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Through ForumDaemon: hashtags of posted articles are suggested and lead to their
 * articles; site search finds categories and boards by part of their title.
 */
public class ForumSearchRulesTest extends AppTest {

	@Test
	public void hashtagsAndTitlesAreFound() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "searcher@example.com");
		// The board is made on the backend side under another owner's uid. Only its id is kept,
		// and the app then loads the board itself from that id.
		String boardId = backend.forum().createBoard("owner-uid", "Gamers United", "", null, "c1", null).id;
		ForumBoardDto board = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000);
		// The user joins under the nickname "Seeker" before the article is written on the board.
		AppRun.await(CurryManagers.forumDaemon.joinBoard(board, "Seeker", null, null), 10000);
		// A single paragraph whose text holds "#raid", wrapped in a mutable list.
		List<IParagraph> paragraphs = new ArrayList<IParagraph>(Collections.singletonList(new ForumScreens.EditorParagraph("Who joins the #raid tonight?")));
		// The call's result is read through its `second` part, whose id is the article the tag
		// lookup must return.
		String articleId = AppRun.await(CurryManagers.forumDaemon.createMultiParagraphArticle(boardId, board.getTitle(), "Raid", paragraphs, "test"), 10000).second.getId();

		// The prefix "ra" yields exactly one suggestion, the tag without its "#". A prefix
		// matching no tag gives an empty list rather than null.
		assertEquals(Collections.singletonList("raid"), AppRun.await(CurryManagers.forumDaemon.suggestHashtags("ra"), 10000));
		assertTrue(AppRun.await(CurryManagers.forumDaemon.suggestHashtags("zz"), 10000).isEmpty());
		List<Article> tagged = AppRun.await(CurryManagers.forumDaemon.listArticlesForTag("raid"), 10000);
		assertEquals(1, tagged.size());
		assertEquals(articleId, tagged.get(0).getArticleId());

		// "game" matches the category "Games" and the board "Gamers United", the category first.
		List<SearchSiteTitleDto> titles = AppRun.await(CurryManagers.forumDaemon.searchSiteTitles("game"), 10000);
		assertEquals(2, titles.size());
		assertEquals("Games", titles.get(0).getTitle());
		assertTrue(titles.get(1).isBoard());
		// The upper-case query still finds "Gamers United", so the match ignores case. The
		// category "Games" does not contain "gamers", so the board is the only result.
		List<SearchSiteResultDto> results = AppRun.await(CurryManagers.forumDaemon.searchSite("GAMERS"), 10000);
		assertEquals(1, results.size());
		assertEquals(boardId, results.get(0).findBoard().getId());
	}
}

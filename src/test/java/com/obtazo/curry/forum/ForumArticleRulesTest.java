/*
 * Both tests seed a board straight into the fake backend under another account's uid, then act
 * only through CurryManagers.forumDaemon. They await each future before the next call, so every
 * step sees the previous one's effect. The first test joins and then writes an article, a reply
 * and likes, reading each back. The second skips joining and expects the write to be refused, with
 * nothing stored.
 */
package com.obtazo.curry.forum;


import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.Mention;
import com.obtazo.curry.forum.model.article.TextReply;
import com.obtazo.curry.forum.widget.IParagraph;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Through ForumDaemon: a member's article reaches its board's list, a
 * reply its article, a like counts once; the author deletes; a non-member cannot write.
 */
public class ForumArticleRulesTest extends AppTest {

	@Test
	public void memberWritesArticleReplyAndLikeThatOthersRead() throws Exception {
		// There is no @Before here, so each test grants the start permissions itself before
		// registering.
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "writer@example.com");
		// The board's creator is "owner-uid", not the registered user, so the writer counts only
		// as a member once joined.
		String boardId = backend.forum().createBoard("owner-uid", "Knights", "", null, "c1", null).id;
		ForumBoardDto board = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000);
		// The alias given here is what the listed article later reports as its creator's nickname.
		AppRun.await(CurryManagers.forumDaemon.joinBoard(board, "Lancelot", null, null), 10000);

		// The editor's trailing empty paragraph is dropped, not posted.
		List<IParagraph> paragraphs = new ArrayList<IParagraph>(Arrays.asList(new ForumScreens.EditorParagraph("Round table at noon #quest"), new ForumScreens.EditorParagraph(" ")));
		// The returned pair's second value is the created article; its id is kept for the reply,
		// like and delete calls.
		String articleId = AppRun.await(CurryManagers.forumDaemon.createMultiParagraphArticle(boardId, board.getTitle(), "Meeting", paragraphs, "test"), 10000).second.getId();

		List<Article> listed = AppRun.await(CurryManagers.forumDaemon.listArticlesByTimeScore(boardId, new ArrayList<Article>()), 10000);
		assertEquals(1, listed.size());
		assertEquals(articleId, listed.get(0).getArticleId());
		assertEquals("Lancelot", listed.get(0).getCreatorNickname());

		// The mention names the board owner; the reply must return an equal list.
		List<Mention> mentions = Collections.singletonList(new Mention("owner-uid", "Owner"));
		AppRun.await(CurryManagers.forumDaemon.createTextArticleReply(board, articleId, "@Owner agreed", mentions), 10000);
		List<ArticleReply> replies = AppRun.await(CurryManagers.forumDaemon.listArticleRepliesByArticle(boardId, articleId, null, 20), 10000);
		assertEquals(1, replies.size());
		assertEquals("@Owner agreed", ((TextReply) replies.get(0).getArticleReplyBody()).getContent());
		assertEquals(mentions, replies.get(0).getMentions());

		// A second like by the same account is not counted.
		assertTrue(AppRun.await(CurryManagers.forumDaemon.likeArticle(boardId, board.getTitle(), "c1", articleId, 0), 10000));
		// Same account and article as the call above, so false shows the second like was refused.
		assertFalse(AppRun.await(CurryManagers.forumDaemon.likeArticle(boardId, board.getTitle(), "c1", articleId, 1), 10000));
		Article read = AppRun.await(CurryManagers.forumDaemon.findArticleByIdAsync(boardId, articleId), 10000);
		// Read after both likes and the reply: one like counted, one reply.
		assertEquals(1, read.getLikeCount());
		assertEquals(1, read.getReplyCount());

		// The author deletes the reply: the article has none left.
		AppRun.await(CurryManagers.forumDaemon.deleteArticleReplyByAuthor(boardId, articleId, replies.get(0).getReplyId()), 10000);
		// Listed with the same arguments as before; empty shows the author's delete removed the
		// only reply.
		assertTrue(AppRun.await(CurryManagers.forumDaemon.listArticleRepliesByArticle(boardId, articleId, null, 20), 10000).isEmpty());
	}

	@Test
	public void nonMemberCannotPost() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "visitor@example.com");
		String boardId = backend.forum().createBoard("owner2-uid", "Archers", "", null, "c1", null).id;
		ForumBoardDto board = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000);
		List<IParagraph> paragraphs = new ArrayList<IParagraph>(Collections.singletonList(new ForumScreens.EditorParagraph("Hello")));
		// Any Exception counts as refused; fail throws an AssertionError, which is an Error and
		// escapes this catch, so the test still fails if the post succeeds.
		try {
			AppRun.await(CurryManagers.forumDaemon.createMultiParagraphArticle(boardId, board.getTitle(), "Hi", paragraphs, "test"), 10000);
			fail("a visitor posted in a board it has not joined");
		} catch (Exception expected) {
		}
		// The empty list confirms the refused article was not stored.
		assertTrue(AppRun.await(CurryManagers.forumDaemon.listArticlesByTimeScore(boardId, new ArrayList<Article>()), 10000).isEmpty());
	}
}

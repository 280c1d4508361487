package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.forum.model.article.Mention;
import com.obtazo.curry.forum.widget.IParagraph;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 60: an article's short URL opens the article page, which shows the article and its reply.
 */
public class ArticleReplyListActivityTest extends AppTest {

	@Test
	public void shortUrlShowsArticleAndReplies() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "reader@example.com");
		String boardId = backend.forum().createBoard("owner-uid", "Sailors", "", null, "c1", null).id;
		ForumBoardDto board = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000);
		AppRun.await(CurryManagers.forumDaemon.joinBoard(board, "Drake", null, null), 10000);
		List<IParagraph> paragraphs = new ArrayList<IParagraph>(Collections.singletonList(new ForumScreens.EditorParagraph("Wind from the west")));
		ForumArticleDto article = AppRun.await(CurryManagers.forumDaemon.createMultiParagraphArticle(boardId, board.getTitle(), "Weather", paragraphs, "test"), 10000).second;
		AppRun.await(CurryManagers.forumDaemon.createTextArticleReply(board, article.getId(), "Sails up", new ArrayList<Mention>()), 10000);

		// Facebook's app-event logging asks Google's ad-id service, which a device without Play
		// services does not bind.
		AppRun.withoutPlayServices();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(article.getShortUrl()));
		Activity page = Robolectric.buildActivity(ArticleReplyListActivity.class, view).setup().get();

		// The page resolves the short URL, then lists the article and its replies as they arrive.
		View root = page.getWindow().getDecorView();
		ForumScreens.waitForRow(root, "Wind from the west");
		ForumScreens.waitForRow(root, "Sails up");
	}
}

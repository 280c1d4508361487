package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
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

import static org.junit.Assert.assertTrue;

/**
 * An article's short URL opens the article page, which shows the article and its reply,
 * and its author and like button on the page's first screen.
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

		// The first screen of the laid-out page shows the article's author and its like button.
		RecyclerView list = (RecyclerView) page.findViewById(R.id.articleReplyListView);
		list.scrollToPosition(0);
		AppRun.layOut(page);
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		Rect screen = new Rect(at[0], at[1], at[0] + list.getWidth(), at[1] + list.getHeight());
		for (int id : new int[] { R.id.memberView, R.id.likeArticleBtn }) {
			View part = list.findViewById(id);
			assertTrue(page.getResources().getResourceEntryName(id) + " laid out", part != null && part.isShown());
			part.getLocationOnScreen(at);
			Rect shown = new Rect(at[0], at[1], at[0] + part.getWidth(), at[1] + part.getHeight());
			assertTrue(shown + " within " + screen, !shown.isEmpty() && screen.contains(shown));
		}
	}
}

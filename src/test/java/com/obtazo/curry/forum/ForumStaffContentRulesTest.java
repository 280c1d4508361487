/*
 * Checks what staff put up on the backend as the app reads it through the forum daemon and forum
 * service. Each step first writes to the backend, then reads through the app, then compares.
 * Covered are recommended boards after a pin, campaigns of a category, a board's banner item and
 * its click count, and articles by username. A page digest is read once from a local HTTP server
 * and once from an unreachable address. Two joined boards let each rule be checked against a board
 * that received nothing.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.forum.model.board.ForumBoard;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.banner.ButtonBannerItemDto;
import com.obtazo.curry.model.forum.campaign.ForumCampaignDto;
import com.obtazo.curry.model.forum.page.PageDigestDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The forum content staff put up, as ForumDaemon reads it: pinned boards are recommended,
 * campaigns show in their category only, a board's banner and its clicks; a user's articles by
 * username; a shared page's digest comes from the page, or from the given title when it cannot be
 * read.
 */
public class ForumStaffContentRulesTest extends AppTest {

	@Test
	public void staffContentAndPagesReachTheApp() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "staff-reader@example.com");
		// The second board gets no pin and no banner, so it shows what the reads return for a
		// board with nothing on it.
		ForumBoardDto board = ForumScreens.joinNewBoard(backend, "Anglers", "Trout");
		ForumBoardDto other = ForumScreens.joinNewBoard(backend, "Divers", "Reef");
		// Only the first board is pinned, so the recommended list must hold exactly that one
		// board.
		backend.forum().pinBoard(board.getId());
		List<ForumBoard> recommended = AppRun.await(CurryManagers.forumDaemon.listRecommendBoards(), 10000);
		assertEquals(1, recommended.size());
		assertEquals(board.getId(), recommended.get(0).getForumBoardDto().getId());

		// The first board's category; it has no published campaign until the backend publishes one
		// below.
		BoardCategoryDto games = board.getBoardCategoryDto();
		assertTrue(AppRun.await(CurryManagers.forumDaemon.listPublishedCampaigns(games), 10000).isEmpty());
		backend.forum().publishCampaign(games.getBoardCategoryId(), "Spring cup", "https://cdn.example/cup.png", "https://cup.example/");
		// The comparison goes through ForumCampaignDto equality, so the title, picture and link
		// URLs must all come back as published.
		assertEquals(Collections.singletonList(new ForumCampaignDto("Spring cup", "https://cdn.example/cup.png", "https://cup.example/")),
				AppRun.await(CurryManagers.forumDaemon.listPublishedCampaigns(games), 10000));

		backend.forum().putBanner(board.getId(), "Rules", "https://cdn.example/rules.png");
		assertEquals(new ButtonBannerItemDto("Rules", "https://cdn.example/rules.png"),
				AppRun.await(CurryManagers.forumService.findForumBoardBannerItem(board.getId()), 10000));
		// A board without a banner yields null, not an empty item.
		assertNull(AppRun.await(CurryManagers.forumService.findForumBoardBannerItem(other.getId()), 10000));
		// The click is logged by a blocking call, made off the main thread as the app makes it.
		Thread click = new Thread(() -> {
			try {
				CurryManagers.forumDaemon.logBoardBannerClick(board.getId(), "banner-1");
			} catch (Exception e) {
				// A Runnable cannot throw checked exceptions, so a failure is rethrown unchecked.
				// It then ends the thread, and the click count check below fails.
				throw new IllegalStateException(e);
			}
		});
		click.start();
		// Polls until the thread has ended instead of joining it, so the wait carries a
		// description for its failure message.
		ForumScreens.waitFor(() -> !click.isAlive(), "the banner click logged");
		// Exactly one click is recorded for that board and banner id.
		assertEquals(1, backend.forum().bannerClicks(board.getId(), "banner-1"));

		ForumArticleDto article = ForumScreens.post(board, "Catch", "A big one");
		// Looks up the current user's username from preferences; the only article posted under it
		// is the one just written.
		List<ForumArticleDto> byUsername = AppRun.await(CurryManagers.forumService.listArticlesByUsername(CurryManagers.pref.getUsername(), null, 20), 10000);
		assertEquals(1, byUsername.size());
		assertEquals(article.getId(), byUsername.get(0).getId());

		// Port 0 on the loopback address lets the system pick a free port, which is read back when
		// the URL is built.
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/", exchange -> {
			// The page's <title> and og:image are what the digest is expected to carry, replacing
			// the title passed in.
			byte[] page = "<html><head><title>Fly fishing</title><meta property=\"og:image\" content=\"https://site.example/fly.png\"></head></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		site.start();
		try {
			String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/fly";
			assertEquals(new PageDigestDto(url, "Fly fishing", "https://site.example/fly.png"),
					AppRun.await(CurryManagers.forumDaemon.resolvePage(url, "shared title"), 10000));
		} finally {
			// Stopped in finally with no delay, so the server does not outlive a failed assertion.
			site.stop(0);
		}
		// A page that cannot be read keeps the title the app gave.
		String gone = "http://127.0.0.1:1/gone";
		// For the unreadable page, the digest keeps the URL and the title passed in, and has no
		// picture.
		assertEquals(new PageDigestDto(gone, "shared title", null), AppRun.await(CurryManagers.forumDaemon.resolvePage(gone, "shared title"), 10000));
	}
}

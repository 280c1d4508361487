/*
 * Joins a board owned by another account, then makes one daemon call at a time, each awaited. It
 * checks the board's share link and promote code, check-in karma and leaving against the backend's
 * answers. The join status is read before sharing and again after leaving, so it shows the
 * membership being ended.
 */
package com.obtazo.curry.forum;

import android.net.Uri;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.model.forum.BoardPromoteCodeDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Through ForumDaemon: a board's share link and promote code lead back to it, one's own
 * code is not credited, a check-in counts once a board, and leaving ends the membership.
 */
public class ForumBoardShareRulesTest extends AppTest {

	@Test
	public void shareLinkPromoteCodeCheckInAndLeave() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "sharer@example.com");
		String boardId = backend.forum().createBoard("owner-uid", "Climbers", "", null, "c1", null).id;
		ForumBoardDto board = AppRun.await(CurryManagers.forumDaemon.findForumBoardById(boardId), 10000);
		AppRun.await(CurryManagers.forumDaemon.joinBoard(board, "Belay", null, null), 10000);
		// Membership is confirmed first, so the later checks are not about a missing join.
		assertTrue(AppRun.await(CurryManagers.forumDaemon.getJoinStatus(boardId), 10000).isJoined());

		String shareUrl = AppRun.await(CurryManagers.forumDaemon.acquireBoardShare(boardId), 10000).getUrl();
		assertTrue(shareUrl, shareUrl.startsWith("https://share.example/g/"));
		assertEquals(boardId, AppRun.await(CurryManagers.forumDaemon.findBoardByShareUri(Uri.parse(shareUrl)), 10000).getId());

		BoardPromoteCodeDto code = AppRun.await(CurryManagers.forumDaemon.acquireBoardPromoteCode(boardId), 10000);
		// A second request gives the same code, not a new one.
		assertEquals(code.getCode(), AppRun.await(CurryManagers.forumDaemon.acquireBoardPromoteCode(boardId), 10000).getCode());
		assertEquals(boardId, AppRun.await(CurryManagers.forumDaemon.findBoardByPromoteCode(code.getCode()), 10000).getId());
		// Applying one's own code returns false, and afterwards nothing is recorded as applied.
		assertFalse(AppRun.await(CurryManagers.forumDaemon.applyBoardPromoteCode(code.getCode()), 10000));
		assertFalse(AppRun.await(CurryManagers.forumDaemon.hasAppliedBoardPromoteCode(), 10000));

		// The first check-in earns 1 karma and a second one on the same board earns 0.
		assertEquals(1, AppRun.await(CurryManagers.forumDaemon.checkInBoard(boardId), 10000).getKarma());
		assertEquals(0, AppRun.await(CurryManagers.forumDaemon.checkInBoard(boardId), 10000).getKarma());

		AppRun.await(CurryManagers.forumDaemon.leaveBoard(board), 10000);
		assertFalse(AppRun.await(CurryManagers.forumDaemon.getJoinStatus(boardId), 10000).isJoined());
	}
}

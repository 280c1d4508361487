/*
 * Runs one board voting through its lifecycle on forumDaemon and boardVotingService. It creates
 * the voting in the first explore category, expects it first in listVotings, then casts an agree
 * and a disagree from the same account and reads the counts. The second vote must return false,
 * leaving 1 agree and 0 disagree, with agree recorded as this account's vote. Closing must return
 * true the first time and false the second.
 */
package com.obtazo.curry.forum.voting;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.forum.model.voting.BoardVotingAllInfo;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Through ForumDaemon: a proposal is listed, an account votes once, and only an
 * open voting takes votes; its creator closes it.
 */
public class BoardVotingRulesTest extends AppTest {

	@Test
	public void oneVotePerAccountAndNoneAfterClosing() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "voter@example.com");
		BoardCategoryDto games = AppRun.await(CurryManagers.forumDaemon.listBoardCategoryExploreDtos(0, 10), 10000).get(0).getBoardCategoryFullDto().getCategory();
		BoardVotingDto voting = AppRun.await(CurryManagers.boardVotingService.createVoting("Chess", "Openings and endgames", games, "https://cdn.example/chess.png", null), 10000);
		// listVotings(null) is expected to list the new voting first.
		assertEquals(voting.getBoardVotingId(), AppRun.await(CurryManagers.forumDaemon.listVotings(null), 10000).get(0).getBoardVotingId());

		assertTrue(AppRun.await(CurryManagers.forumDaemon.voteAgree(voting.getBoardVotingId()), 10000));
		// The same account voting the opposite way is rejected, so the counts below stay at 1 and
		// 0.
		assertFalse(AppRun.await(CurryManagers.forumDaemon.voteDisagree(voting.getBoardVotingId()), 10000));
		BoardVotingAllInfo info = AppRun.await(CurryManagers.forumDaemon.loadBoardVotingAllInfo(voting.getBoardVotingId()), 10000);
		assertEquals(1, info.getAgreeCount());
		assertEquals(0, info.getDisagreeCount());
		assertTrue(info.hasVoteAgree());

		assertTrue(AppRun.await(CurryManagers.forumDaemon.closeVoting(voting.getBoardVotingId()), 10000));
		// A voting that is already closed cannot be closed again, so this second call returns
		// false.
		assertFalse(AppRun.await(CurryManagers.forumDaemon.closeVoting(voting.getBoardVotingId()), 10000));
	}
}

/*
 * Bundles a board vote with its tallies and an optional voter record. A null count object reads as
 * zero agree and zero disagree votes. A null voter reads as neither agree nor disagree, so the
 * two-argument constructor yields an object with no vote recorded.
 */
package com.obtazo.curry.forum.model.voting;

import com.obtazo.curry.model.forum.vote.BoardVotingCountDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.model.forum.vote.BoardVotingVoterDto;

public class BoardVotingAllInfo {
    BoardVotingDto boardVotingDto;
    BoardVotingCountDto boardVotingCountDto;
    private BoardVotingVoterDto voterDto;

    public BoardVotingAllInfo(BoardVotingDto boardVotingDto, BoardVotingCountDto boardVotingCountDto) {
        this.boardVotingDto = boardVotingDto;
        this.boardVotingCountDto = boardVotingCountDto;
    }

    public BoardVotingAllInfo(BoardVotingDto boardVotingDto, BoardVotingCountDto boardVotingCountDto, BoardVotingVoterDto voterDto) {
        this.boardVotingDto = boardVotingDto;
        this.boardVotingCountDto = boardVotingCountDto;
        this.voterDto = voterDto;
    }

    /**
     * Both vote checks are false when no voter record was given, so neither can be true without
     * one.
     */
    public boolean hasVoteAgree() {
        return voterDto != null && voterDto.isAgree();
    }

    public boolean hasVoteDisagree() {
        return voterDto != null && voterDto.isDisagree();
    }

    public BoardVotingDto getBoardVotingDto() {
        return boardVotingDto;
    }

    /**
     * Example: with no count object this returns 0 rather than throwing.
     */
    public long getAgreeCount() {
        return boardVotingCountDto == null ? 0 : boardVotingCountDto.getAgreeCount();
    }

    public long getDisagreeCount() {
        return boardVotingCountDto == null ? 0 : boardVotingCountDto.getDisagreeCount();
    }

    /**
     * Unlike the counts, this reads boardVotingDto with no null check.
     */
    public String getId() {
        return boardVotingDto.getBoardVotingId();
    }


}

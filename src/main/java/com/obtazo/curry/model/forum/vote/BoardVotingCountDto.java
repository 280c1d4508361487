/*
 * Immutable tally of one board vote: the vote id with its agree and disagree counts. Jackson
 * builds it, and equality compares all three values.
 */
package com.obtazo.curry.model.forum.vote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class BoardVotingCountDto implements IDataTransferObject {

	private static final long serialVersionUID = 4095801370905907869L;

	private final String boardVotingId;
	/**
	 * Both counts default to 0 when the JSON omits them, because Jackson fills missing primitive
	 * creator arguments with their defaults.
	 */
	private final long agreeCount;
	private final long disagreeCount;

	@JsonCreator
	public BoardVotingCountDto(@JsonProperty("boardVotingId") String boardVotingId
			, @JsonProperty("agreeCount") long agreeCount
			, @JsonProperty("disagreeCount") long disagreeCount) {
		this.boardVotingId = boardVotingId;
		this.agreeCount = agreeCount;
		this.disagreeCount = disagreeCount;
	}

	public String getBoardVotingId() {
		return boardVotingId;
	}

	public long getAgreeCount() {
		return agreeCount;
	}

	public long getDisagreeCount() {
		return disagreeCount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoardVotingCountDto that = (BoardVotingCountDto) o;

		// The counts are compared before the id, and a change in either count makes two tallies
		// unequal.
		if (agreeCount != that.agreeCount) return false;
		if (disagreeCount != that.disagreeCount) return false;
		if (boardVotingId != null ? !boardVotingId.equals(that.boardVotingId) : that.boardVotingId != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = boardVotingId != null ? boardVotingId.hashCode() : 0;
		// Each long count is folded by xoring its high half onto its low half. For example, 2^32
		// folds to 1 and 4 stays 4.
		result = 31 * result + (int) (agreeCount ^ (agreeCount >>> 32));
		result = 31 * result + (int) (disagreeCount ^ (disagreeCount >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "BoardVotingCountDto{" +
				"boardVotingId='" + boardVotingId + '\'' +
				", agreeCount=" + agreeCount +
				", disagreeCount=" + disagreeCount +
				'}';
	}
}

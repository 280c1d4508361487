/*
 * Carries one user's choice in one board vote as two separate boolean flags. Jackson sets the
 * values once through the annotated constructor and getters read them. equals and hashCode compare
 * both ids and both flags.
 */
package com.obtazo.curry.model.forum.vote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * How one user voted; both flags are false before voting.
 */
public class BoardVotingVoterDto implements IDataTransferObject {

	private static final long serialVersionUID = 4510147318880935802L;

	private final String boardVotingId;
	private final String uid;
	private final boolean agree;
	private final boolean disagree;

	/**
	 * Jackson maps each JSON field by the name given. An absent agree or disagree defaults to
	 * false, which matches the not-yet-voted state.
	 */
	@JsonCreator
	public BoardVotingVoterDto(@JsonProperty("boardVotingId") String boardVotingId
			, @JsonProperty("uid") String uid
			, @JsonProperty("agree") boolean agree
			, @JsonProperty("disagree") boolean disagree) {
		this.boardVotingId = boardVotingId;
		this.uid = uid;
		this.agree = agree;
		this.disagree = disagree;
	}

	public String getBoardVotingId() {
		return boardVotingId;
	}

	public String getUid() {
		return uid;
	}

	public boolean isAgree() {
		return agree;
	}

	public boolean isDisagree() {
		return disagree;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoardVotingVoterDto that = (BoardVotingVoterDto) o;

		if (agree != that.agree) return false;
		if (disagree != that.disagree) return false;
		if (boardVotingId != null ? !boardVotingId.equals(that.boardVotingId) : that.boardVotingId != null) return false;
		if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = boardVotingId != null ? boardVotingId.hashCode() : 0;
		result = 31 * result + (uid != null ? uid.hashCode() : 0);
		// Each boolean adds 1 or 0 after the running value is multiplied by 31, so the order of
		// agree and disagree affects the hash.
		result = 31 * result + (agree ? 1 : 0);
		result = 31 * result + (disagree ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "BoardVotingVoterDto{" +
				"boardVotingId='" + boardVotingId + '\'' +
				", uid='" + uid + '\'' +
				", agree=" + agree +
				", disagree=" + disagree +
				'}';
	}
}

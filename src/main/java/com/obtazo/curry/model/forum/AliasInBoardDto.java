/*
 * Pairs a board with the user's alias in it, read from JSON through the annotated constructor; the
 * two objects are stored as given and compared with their own equals.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * The user's own alias in one joined board, a row of the guild settings list.
 */
public class AliasInBoardDto implements IDataTransferObject {

	private static final long serialVersionUID = 4042994706543338763L;

	private final ForumBoardDto forumBoard;
	private final AccountAliasDto accountAlias;

	@JsonCreator
	public AliasInBoardDto(@JsonProperty("forumBoard") ForumBoardDto forumBoard, @JsonProperty("accountAlias") AccountAliasDto accountAlias) {
		this.forumBoard = forumBoard;
		this.accountAlias = accountAlias;
	}

	public ForumBoardDto getForumBoard() {
		return forumBoard;
	}

	public AccountAliasDto getAccountAlias() {
		return accountAlias;
	}

	/**
	 * Equal when both the board and the alias match by ForumBoardDto's and AccountAliasDto's
	 * equals, null matching only null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AliasInBoardDto that = (AliasInBoardDto) o;

		if (forumBoard != null ? !forumBoard.equals(that.forumBoard) : that.forumBoard != null) return false;
		if (accountAlias != null ? !accountAlias.equals(that.accountAlias) : that.accountAlias != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The board's hash is multiplied by 31 before the alias's is added, so which of the two is
		// null changes the result; both null gives 0.
		int result = forumBoard != null ? forumBoard.hashCode() : 0;
		result = 31 * result + (accountAlias != null ? accountAlias.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "AliasInBoardDto{" +
				"forumBoard=" + forumBoard +
				", accountAlias=" + accountAlias +
				'}';
	}
}

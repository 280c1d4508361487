/*
 * Immutable pair of a board id and the invite link issued for it. Jackson builds it, and two
 * instances are equal only when both values match.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * An invite link to a board.
 */
public class SecureBoardShareDto implements IDataTransferObject {

	private static final long serialVersionUID = -1548117742287304550L;

	private final String boardId;
	private final String url;

	/**
	 * Either value is null when its JSON property is absent.
	 */
	@JsonCreator
	public SecureBoardShareDto(@JsonProperty("boardId") String boardId, @JsonProperty("url") String url) {
		this.boardId = boardId;
		this.url = url;
	}

	public String getBoardId() {
		return boardId;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SecureBoardShareDto that = (SecureBoardShareDto) o;

		// Null-safe comparison of the id first, then of the link.
		if (boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) return false;
		if (url != null ? !url.equals(that.url) : that.url != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is 31 times the id hash plus the url hash, with null counting as 0. For
		// example, both null give 0.
		int result = boardId != null ? boardId.hashCode() : 0;
		result = 31 * result + (url != null ? url.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "SecureBoardShareDto{" +
				"boardId='" + boardId + '\'' +
				", url='" + url + '\'' +
				'}';
	}
}

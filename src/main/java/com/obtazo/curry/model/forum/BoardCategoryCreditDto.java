/*
 * Holds three long counters for one board category id, the credit part of BoardCategoryFullDto,
 * read from JSON through the annotated constructor; equals and hashCode cover the id and all three
 * counters.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class BoardCategoryCreditDto implements IDataTransferObject {

	private static final long serialVersionUID = -1737122835273732785L;

	private final String boardCategoryId;
	private final long boardCount;
	private final long boardMemberCount;
	private final long articleCount;

	/**
	 * Counters are stored as received, with no check for negative values.
	 */
	@JsonCreator
	public BoardCategoryCreditDto(@JsonProperty("boardCategoryId") String boardCategoryId
			, @JsonProperty("boardCount") long boardCount
			, @JsonProperty("boardMemberCount") long boardMemberCount
			, @JsonProperty("articleCount") long articleCount) {
		this.boardCategoryId = boardCategoryId;
		this.boardCount = boardCount;
		this.boardMemberCount = boardMemberCount;
		this.articleCount = articleCount;
	}

	public String getBoardCategoryId() {
		return boardCategoryId;
	}

	public long getBoardCount() {
		return boardCount;
	}

	public long getBoardMemberCount() {
		return boardMemberCount;
	}

	public long getArticleCount() {
		return articleCount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoardCategoryCreditDto that = (BoardCategoryCreditDto) o;

		// The primitive counters are compared before the id string; a null id equals only a null
		// id.
		if (boardCount != that.boardCount) return false;
		if (boardMemberCount != that.boardMemberCount) return false;
		if (articleCount != that.articleCount) return false;
		if (boardCategoryId != null ? !boardCategoryId.equals(that.boardCategoryId) : that.boardCategoryId != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = boardCategoryId != null ? boardCategoryId.hashCode() : 0;
		// Each long is folded to an int by XOR of its two halves before mixing. For a null id and
		// counts 2, 0 and 1 the result runs 0, then 2, then 31*2+0 = 62, then 31*62+1 = 1923.
		result = 31 * result + (int) (boardCount ^ (boardCount >>> 32));
		result = 31 * result + (int) (boardMemberCount ^ (boardMemberCount >>> 32));
		result = 31 * result + (int) (articleCount ^ (articleCount >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "BoardCategoryCreditDto{" +
				"boardCategoryId='" + boardCategoryId + '\'' +
				", boardCount=" + boardCount +
				", boardMemberCount=" + boardMemberCount +
				", articleCount=" + articleCount +
				'}';
	}
}

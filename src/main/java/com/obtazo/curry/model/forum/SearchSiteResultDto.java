package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * One site search hit: a category or a board. Exactly one of the two is set.
 */
public class SearchSiteResultDto implements IDataTransferObject {

	private static final long serialVersionUID = -3159029202585486957L;

	private final BoardCategoryFullDto category;
	private final ForumBoardDto board;

	@JsonCreator
	public SearchSiteResultDto(@JsonProperty("category") BoardCategoryFullDto category, @JsonProperty("board") ForumBoardDto board) {
		this.category = category;
		this.board = board;
	}

	/**
	 * Null when the hit is a board.
	 */
	public BoardCategoryFullDto findCategory() {
		return category;
	}

	/**
	 * Null when the hit is a category.
	 */
	public ForumBoardDto findBoard() {
		return board;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SearchSiteResultDto that = (SearchSiteResultDto) o;

		if (category != null ? !category.equals(that.category) : that.category != null) return false;
		if (board != null ? !board.equals(that.board) : that.board != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = category != null ? category.hashCode() : 0;
		result = 31 * result + (board != null ? board.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "SearchSiteResultDto{" +
				"category=" + category +
				", board=" + board +
				'}';
	}
}

/*
 * Groups one fully described category with a list of boards, read from JSON through the annotated
 * constructor. The list is kept as the same instance that was passed in and getForumBoardDtos
 * returns it as is, so a caller's changes to it show in this object, its equals and its hash.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.List;

/**
 * A row of the explore page: a category with some of its boards.
 */
public class BoardCategoryExploreDto implements IDataTransferObject {

	private static final long serialVersionUID = -4114073933086341522L;

	private final BoardCategoryFullDto boardCategoryFullDto;
	private final List<ForumBoardDto> forumBoardDtos;

	@JsonCreator
	public BoardCategoryExploreDto(@JsonProperty("boardCategoryFullDto") BoardCategoryFullDto boardCategoryFullDto, @JsonProperty("forumBoardDtos") List<ForumBoardDto> forumBoardDtos) {
		this.boardCategoryFullDto = boardCategoryFullDto;
		this.forumBoardDtos = forumBoardDtos;
	}

	public BoardCategoryFullDto getBoardCategoryFullDto() {
		return boardCategoryFullDto;
	}

	public List<ForumBoardDto> getForumBoardDtos() {
		return forumBoardDtos;
	}

	/**
	 * Kept out of JSON by JsonIgnore; it reads through boardCategoryFullDto and throws
	 * NullPointerException when that is null.
	 */
	@JsonIgnore
	public String getI18nTitle() {
		return boardCategoryFullDto.getI18nTitle();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoardCategoryExploreDto that = (BoardCategoryExploreDto) o;

		if (boardCategoryFullDto != null ? !boardCategoryFullDto.equals(that.boardCategoryFullDto) : that.boardCategoryFullDto != null) return false;
		// List equality compares the boards element by element in order, so the same boards in
		// another order are unequal.
		if (forumBoardDtos != null ? !forumBoardDtos.equals(that.forumBoardDtos) : that.forumBoardDtos != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = boardCategoryFullDto != null ? boardCategoryFullDto.hashCode() : 0;
		// A null list counts as 0.
		result = 31 * result + (forumBoardDtos != null ? forumBoardDtos.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "BoardCategoryExploreDto{" +
				"boardCategoryFullDto=" + boardCategoryFullDto +
				", forumBoardDtos=" + forumBoardDtos +
				'}';
	}
}

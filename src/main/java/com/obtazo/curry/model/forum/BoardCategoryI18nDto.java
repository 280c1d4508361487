/*
 * Immutable value pairing a board category id with one localized title, built by Jackson from JSON
 * properties of the same names and compared on both fields.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * The title of a category in the requested locale.
 */
public class BoardCategoryI18nDto implements IDataTransferObject {

	/**
	 * Java serialization checks this on read, so change it only when the serialized form changes
	 * in an incompatible way.
	 */
	private static final long serialVersionUID = -2375752005760140232L;

	private final String boardCategoryId;
	private final String title;

	/**
	 * Jackson calls this constructor with the JSON properties named in the annotations, and by
	 * default a property absent from the JSON arrives as null.
	 */
	@JsonCreator
	public BoardCategoryI18nDto(@JsonProperty("boardCategoryId") String boardCategoryId, @JsonProperty("title") String title) {
		this.boardCategoryId = boardCategoryId;
		this.title = title;
	}

	public String getBoardCategoryId() {
		return boardCategoryId;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoardCategoryI18nDto that = (BoardCategoryI18nDto) o;

		// Null-safe: two null ids match, but a null against a set id does not.
		if (boardCategoryId != null ? !boardCategoryId.equals(that.boardCategoryId) : that.boardCategoryId != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is 31 times the id hash plus the title hash, with null counting as 0. For
		// example, id "a" (hash 97) with a null title gives 3007.
		int result = boardCategoryId != null ? boardCategoryId.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "BoardCategoryI18nDto{" +
				"boardCategoryId='" + boardCategoryId + '\'' +
				", title='" + title + '\'' +
				'}';
	}
}

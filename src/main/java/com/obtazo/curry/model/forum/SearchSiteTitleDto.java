/*
 * Immutable autocomplete entry of the site search: a title plus a flag that tells a board title
 * (true) from a category title (false).
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * An autocomplete title of the site search; board is false for a category title.
 */
public class SearchSiteTitleDto implements IDataTransferObject {

	private static final long serialVersionUID = 121730323094274035L;

	private final String title;
	private final boolean board;

	/**
	 * A missing board property gives false, so such an entry reads as a category title.
	 */
	@JsonCreator
	public SearchSiteTitleDto(@JsonProperty("title") String title, @JsonProperty("board") boolean board) {
		this.title = title;
		this.board = board;
	}

	public String getTitle() {
		return title;
	}

	public boolean isBoard() {
		return board;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SearchSiteTitleDto that = (SearchSiteTitleDto) o;

		// The flag is part of equality, so a board and a category with the same title stay
		// distinct, for example inside a set.
		if (board != that.board) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = title != null ? title.hashCode() : 0;
		// Adds 1 for a board title and 0 for a category title.
		result = 31 * result + (board ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "SearchSiteTitleDto{" +
				"title='" + title + '\'' +
				", board=" + board +
				'}';
	}
}

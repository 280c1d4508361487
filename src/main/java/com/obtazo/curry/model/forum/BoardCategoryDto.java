/*
 * Holds a board category's id, title, description and icon as read from JSON through the annotated
 * constructor; BoardCategoryFullDto wraps it with localized texts and counters. All four fields
 * are final and take part in equals, hashCode and toString.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A board category, that is a game. The displayed texts come localized from BoardCategoryFullDto.
 */
public class BoardCategoryDto implements IDataTransferObject {

	private static final long serialVersionUID = 4176892257007502110L;

	private final String boardCategoryId;
	private final String title;
	private final String description;
	private final ThumbnailUrl iconUrl;

	/**
	 * Fields are stored as received; absent JSON properties give null, iconUrl included.
	 */
	@JsonCreator
	public BoardCategoryDto(@JsonProperty("boardCategoryId") String boardCategoryId
			, @JsonProperty("title") String title
			, @JsonProperty("description") String description
			, @JsonProperty("iconUrl") ThumbnailUrl iconUrl) {
		this.boardCategoryId = boardCategoryId;
		this.title = title;
		this.description = description;
		this.iconUrl = iconUrl;
	}

	public String getBoardCategoryId() {
		return boardCategoryId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public ThumbnailUrl getIconUrl() {
		return iconUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoardCategoryDto that = (BoardCategoryDto) o;

		// Each field is compared in declaration order with null equal only to null, and iconUrl
		// through ThumbnailUrl's own equals.
		if (boardCategoryId != null ? !boardCategoryId.equals(that.boardCategoryId) : that.boardCategoryId != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (description != null ? !description.equals(that.description) : that.description != null) return false;
		if (iconUrl != null ? !iconUrl.equals(that.iconUrl) : that.iconUrl != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds id, title, description and iconUrl with the factor 31, a null field counting as 0;
		// a category whose fields are all null hashes to 0.
		int result = boardCategoryId != null ? boardCategoryId.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Quotes the three strings and prints iconUrl with its own toString.
		return "BoardCategoryDto{" +
				"boardCategoryId='" + boardCategoryId + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", iconUrl=" + iconUrl +
				'}';
	}
}

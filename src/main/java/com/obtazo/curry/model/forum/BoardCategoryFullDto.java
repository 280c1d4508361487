/*
 * Wraps a BoardCategoryDto with the title and description in one locale and its
 * BoardCategoryCreditDto counters, read from JSON through the annotated constructor.
 * BoardCategoryExploreDto takes its title from getI18nTitle here. equals, hashCode and toString
 * each use all four fields and hand the nested objects to their own methods.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A category with its texts in the requested locale and its counters.
 */
public class BoardCategoryFullDto implements IDataTransferObject {

	private static final long serialVersionUID = -1294251938356994372L;

	private final BoardCategoryDto category;
	private final String i18nTitle;
	private final String i18nDescription;
	private final BoardCategoryCreditDto credit;

	/**
	 * The localized texts are stored beside the category's own title and description, not in place
	 * of them, and may differ from them.
	 */
	@JsonCreator
	public BoardCategoryFullDto(@JsonProperty("category") BoardCategoryDto category
			, @JsonProperty("i18nTitle") String i18nTitle
			, @JsonProperty("i18nDescription") String i18nDescription
			, @JsonProperty("credit") BoardCategoryCreditDto credit) {
		this.category = category;
		this.i18nTitle = i18nTitle;
		this.i18nDescription = i18nDescription;
		this.credit = credit;
	}

	public BoardCategoryDto getCategory() {
		return category;
	}

	public String getI18nTitle() {
		return i18nTitle;
	}

	public String getI18nDescription() {
		return i18nDescription;
	}

	public BoardCategoryCreditDto getCredit() {
		return credit;
	}

	/**
	 * Equal only when the category and the credit are equal by their own equals and both localized
	 * strings match, null matching only null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoardCategoryFullDto that = (BoardCategoryFullDto) o;

		if (category != null ? !category.equals(that.category) : that.category != null) return false;
		if (i18nTitle != null ? !i18nTitle.equals(that.i18nTitle) : that.i18nTitle != null) return false;
		if (i18nDescription != null ? !i18nDescription.equals(that.i18nDescription) : that.i18nDescription != null) return false;
		if (credit != null ? !credit.equals(that.credit) : that.credit != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds category, i18nTitle, i18nDescription and credit with the factor 31; a null field
		// adds 0, so an object with all fields null hashes to 0.
		int result = category != null ? category.hashCode() : 0;
		result = 31 * result + (i18nTitle != null ? i18nTitle.hashCode() : 0);
		result = 31 * result + (i18nDescription != null ? i18nDescription.hashCode() : 0);
		result = 31 * result + (credit != null ? credit.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "BoardCategoryFullDto{" +
				"category=" + category +
				", i18nTitle='" + i18nTitle + '\'' +
				", i18nDescription='" + i18nDescription + '\'' +
				", credit=" + credit +
				'}';
	}
}

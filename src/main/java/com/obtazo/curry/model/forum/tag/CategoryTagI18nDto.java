/*
 * Immutable pair of a category tag id and its title in the requested locale. Jackson builds it,
 * and two instances are equal only when both values match.
 */
package com.obtazo.curry.model.forum.tag;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A category tag with its title in the requested locale.
 */
public class CategoryTagI18nDto implements IDataTransferObject {

	/**
	 * Java serialization checks this on read, so change it only when the serialized form changes
	 * in an incompatible way.
	 */
	private static final long serialVersionUID = 2359493308552620056L;

	private final String categoryTagId;
	private final String i18nTitle;

	/**
	 * Jackson passes the categoryTagId and i18nTitle properties here, and either is null when
	 * absent.
	 */
	@JsonCreator
	public CategoryTagI18nDto(@JsonProperty("categoryTagId") String categoryTagId, @JsonProperty("i18nTitle") String i18nTitle) {
		this.categoryTagId = categoryTagId;
		this.i18nTitle = i18nTitle;
	}

	public String getCategoryTagId() {
		return categoryTagId;
	}

	public String getI18nTitle() {
		return i18nTitle;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CategoryTagI18nDto that = (CategoryTagI18nDto) o;

		// Null-safe: two null ids match, but a null against a set id does not.
		if (categoryTagId != null ? !categoryTagId.equals(that.categoryTagId) : that.categoryTagId != null) return false;
		if (i18nTitle != null ? !i18nTitle.equals(that.i18nTitle) : that.i18nTitle != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is 31 times the id hash plus the title hash, with null counting as 0. For
		// example, id "a" (hash 97) with a null title gives 3007.
		int result = categoryTagId != null ? categoryTagId.hashCode() : 0;
		result = 31 * result + (i18nTitle != null ? i18nTitle.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "CategoryTagI18nDto{" +
				"categoryTagId='" + categoryTagId + '\'' +
				", i18nTitle='" + i18nTitle + '\'' +
				'}';
	}
}

/*
 * Immutable banner item shown as a button, holding a title and an icon URL. Jackson reads it as
 * one of the banner item types, and equality compares both fields.
 */
package com.obtazo.curry.model.forum.banner;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A banner shown as a button with a title and an icon.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class ButtonBannerItemDto implements IForumBoardBannerItemDto {

	/**
	 * Java serialization checks this on read, so change it only when the serialized form changes
	 * in an incompatible way.
	 */
	private static final long serialVersionUID = 511555268719787034L;

	private final String title;
	private final String iconUrl;

	/**
	 * Jackson passes the title and iconUrl properties. The type id that JsonTypeInfo with Id.NAME
	 * adds to the JSON is handled by Jackson itself and is never a constructor argument.
	 */
	@JsonCreator
	public ButtonBannerItemDto(@JsonProperty("title") String title, @JsonProperty("iconUrl") String iconUrl) {
		this.title = title;
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ButtonBannerItemDto that = (ButtonBannerItemDto) o;

		// Null-safe: two nulls match, but a null against a set value does not.
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (iconUrl != null ? !iconUrl.equals(that.iconUrl) : that.iconUrl != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is 31 times the title hash plus the icon URL hash, with null counting as 0.
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ButtonBannerItemDto{" +
				"title='" + title + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				'}';
	}
}

/*
 * Immutable preview of a web page: its URL, title and image URL. Jackson reads it from JSON, and
 * equality compares all three strings.
 */
package com.obtazo.curry.model.forum.page;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * The preview of a web page: its title and an image.
 */
public class PageDigestDto implements IDataTransferObject {

	/**
	 * Java serialization checks this on read, so change it only when the serialized form changes
	 * in an incompatible way.
	 */
	private static final long serialVersionUID = -2739285744814060794L;

	private final String url;
	private final String title;
	private final String imageUrl;

	/**
	 * Jackson maps the url, title and imageUrl properties to these parameters, and an absent
	 * property arrives as null.
	 */
	@JsonCreator
	public PageDigestDto(@JsonProperty("url") String url
			, @JsonProperty("title") String title
			, @JsonProperty("imageUrl") String imageUrl) {
		this.url = url;
		this.title = title;
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PageDigestDto that = (PageDigestDto) o;

		// Null-safe comparisons in field order. Two nulls match, but a null against a set value
		// does not.
		if (url != null ? !url.equals(that.url) : that.url != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Each step multiplies by 31 and adds the next hash, with null counting as 0. For example,
		// url hash 2 with the rest null gives 2*31*31 = 1922.
		int result = url != null ? url.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "PageDigestDto{" +
				"url='" + url + '\'' +
				", title='" + title + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				'}';
	}
}

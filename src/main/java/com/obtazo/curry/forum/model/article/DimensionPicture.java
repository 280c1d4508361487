/*
 * An immutable, serializable picture URL with its pixel width and height. Jackson builds it from
 * the url, width and height keys and writes those same three properties back out. The derived
 * isVertical flag is not written to the JSON. Equality and hashing use all three fields.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DimensionPicture implements Serializable {

	private final String url;
	private final int width;
	private final int height;

	@JsonCreator
	public DimensionPicture(@JsonProperty("url") String url,
                            @JsonProperty("width") int width, @JsonProperty("height") int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DimensionPicture that = (DimensionPicture) o;

		// Dimensions are checked before the URL; all three must match.
		if (width != that.width)
			return false;
		if (height != that.height)
			return false;
		return !(url != null ? !url.equals(that.url) : that.url != null);

	}

	@Override
	public int hashCode() {
		int result = url != null ? url.hashCode() : 0;
		result = 31 * result + width;
		result = 31 * result + height;
		return result;
	}

	@Override
	public String toString() {
		return "DimensionPicture{" + "url='" + url + '\'' + ", width=" + width + ", height=" + height + '}';
	}

	@JsonIgnore
	public boolean isVertical() {
		// Strictly taller than wide: 600 by 800 is vertical, while a square such as 512 by 512 is
		// not.
		return height > width;
	}

	@JsonProperty
	public String getUrl() {
		return url;
	}

	@JsonProperty
	public int getWidth() {
		return width;
	}

	@JsonProperty
	public int getHeight() {
		return height;
	}
}

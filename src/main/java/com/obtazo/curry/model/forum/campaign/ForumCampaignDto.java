/*
 * Immutable sponsored card made of text content, an image URL and a target URL. Jackson reads it
 * from JSON, and equality compares all three strings.
 */
package com.obtazo.curry.model.forum.campaign;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A sponsored card shown between the articles of a category.
 */
public class ForumCampaignDto implements IDataTransferObject {

	/**
	 * Java serialization checks this on read, so change it only when the serialized form changes
	 * in an incompatible way.
	 */
	private static final long serialVersionUID = -3054113350035425831L;

	private final String content;
	private final String imageUrl;
	private final String url;

	/**
	 * Jackson maps the content, imageUrl and url properties to these parameters, and an absent
	 * property arrives as null.
	 */
	@JsonCreator
	public ForumCampaignDto(@JsonProperty("content") String content
			, @JsonProperty("imageUrl") String imageUrl
			, @JsonProperty("url") String url) {
		this.content = content;
		this.imageUrl = imageUrl;
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ForumCampaignDto that = (ForumCampaignDto) o;

		// Null-safe comparisons in field order. Two nulls match, but a null against a set value
		// does not.
		if (content != null ? !content.equals(that.content) : that.content != null) return false;
		if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) return false;
		if (url != null ? !url.equals(that.url) : that.url != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Each step multiplies by 31 and adds the next hash, with null counting as 0. For example,
		// content hash 1 with two null URLs gives 1*31*31 = 961.
		int result = content != null ? content.hashCode() : 0;
		result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ForumCampaignDto{" +
				"content='" + content + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				", url='" + url + '\'' +
				'}';
	}
}

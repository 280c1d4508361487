/*
 * Carries only the topic, name and optional thumbnail of a chat group, a smaller view than
 * ChatGroupDto. Jackson builds it through the annotated constructor, and equals and hashCode
 * compare all three fields.
 */
package com.obtazo.curry.model.group;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * The name and icon of a chat group. thumbnailUrl may be null.
 */
public class ChatGroupNameDto implements IDataTransferObject {

	private static final long serialVersionUID = -623358656782538699L;

	private final String topic;
	private final String name;
	private final ThumbnailUrl thumbnailUrl;

	@JsonCreator
	public ChatGroupNameDto(@JsonProperty("topic") String topic
			, @JsonProperty("name") String name
			, @JsonProperty("thumbnailUrl") ThumbnailUrl thumbnailUrl) {
		this.topic = topic;
		this.name = name;
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getTopic() {
		return topic;
	}

	public String getName() {
		return name;
	}

	public ThumbnailUrl getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ChatGroupNameDto that = (ChatGroupNameDto) o;

		if (topic != null ? !topic.equals(that.topic) : that.topic != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		// A null thumbnailUrl equals only another null. A non-null one is compared through
		// ThumbnailUrl's own equals.
		if (thumbnailUrl != null ? !thumbnailUrl.equals(that.thumbnailUrl) : that.thumbnailUrl != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash combines as ((topic*31)+name)*31+thumbnail, with 0 for each null, so it covers
		// exactly the fields equals compares.
		int result = topic != null ? topic.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ChatGroupNameDto{" +
				"topic='" + topic + '\'' +
				", name='" + name + '\'' +
				", thumbnailUrl=" + thumbnailUrl +
				'}';
	}
}

/*
 * Immutable pair of a chat group topic and the invite link issued for it. Jackson builds it, and
 * two instances are equal only when both values match.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * An invite link to a chat group.
 */
public class SecureChatGroupShareDto implements IDataTransferObject {

	private static final long serialVersionUID = 583738092966957525L;

	private final String topic;
	private final String url;

	/**
	 * Either value is null when its JSON property is absent.
	 */
	@JsonCreator
	public SecureChatGroupShareDto(@JsonProperty("topic") String topic, @JsonProperty("url") String url) {
		this.topic = topic;
		this.url = url;
	}

	public String getTopic() {
		return topic;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SecureChatGroupShareDto that = (SecureChatGroupShareDto) o;

		// Null-safe comparison of the topic first, then of the link.
		if (topic != null ? !topic.equals(that.topic) : that.topic != null) return false;
		if (url != null ? !url.equals(that.url) : that.url != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is 31 times the topic hash plus the url hash, with null counting as 0. For
		// example, both null give 0.
		int result = topic != null ? topic.hashCode() : 0;
		result = 31 * result + (url != null ? url.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "SecureChatGroupShareDto{" +
				"topic='" + topic + '\'' +
				", url='" + url + '\'' +
				'}';
	}
}

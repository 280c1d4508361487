/*
 * Immutable uid and display name of a user mentioned in a reply. Jackson reads it from JSON, and
 * two instances are equal only when both fields match.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A user mentioned in a reply. Same shape as forum.model.article.Mention, which is the local model.
 */
public class ForumMentionDto implements IDataTransferObject {

	private static final long serialVersionUID = 1740691327427936316L;

	private final String uid;
	private final String name;

	/**
	 * Jackson passes the uid and name properties here, and either is null when absent.
	 */
	@JsonCreator
	public ForumMentionDto(@JsonProperty("uid") String uid, @JsonProperty("name") String name) {
		this.uid = uid;
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ForumMentionDto that = (ForumMentionDto) o;

		// Null-safe: two null uids are equal, but a null and a set uid are not.
		if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = uid != null ? uid.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ForumMentionDto{" +
				"uid='" + uid + '\'' +
				", name='" + name + '\'' +
				'}';
	}
}

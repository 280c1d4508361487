/*
 * Pairs a uid with an optional board id as an immutable value whose equals and hashCode both use
 * the two fields, read from JSON through the annotated constructor.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Names the alias of a user in a board. forumBoardId may be null. Used as a cache key, so equals
 * and hashCode cover both fields.
 */
public final class AccountAliasKey implements Serializable {

	/**
	 * Fixed because the class implements Serializable; changing it makes earlier serialized keys
	 * unreadable.
	 */
	private static final long serialVersionUID = -2236254166452380811L;

	private final String uid;
	private final String forumBoardId;

	@JsonCreator
	public AccountAliasKey(@JsonProperty("uid") String uid, @JsonProperty("forumBoardId") String forumBoardId) {
		this.uid = uid;
		this.forumBoardId = forumBoardId;
	}

	public String getUid() {
		return uid;
	}

	public String getForumBoardId() {
		return forumBoardId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AccountAliasKey that = (AccountAliasKey) o;

		// A null forumBoardId matches only another null, so a key with a null board id and one
		// with an empty board id are different keys.
		if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
		if (forumBoardId != null ? !forumBoardId.equals(that.forumBoardId) : that.forumBoardId != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// For uid "a" and a null board id, "a".hashCode() is 97 and 31*97+0 gives 3007.
		int result = uid != null ? uid.hashCode() : 0;
		result = 31 * result + (forumBoardId != null ? forumBoardId.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "AccountAliasKey{" +
				"uid='" + uid + '\'' +
				", forumBoardId='" + forumBoardId + '\'' +
				'}';
	}
}

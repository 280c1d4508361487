/*
 * Holds a user's nickname and icon for one board, under the same uid and forumBoardId pair that
 * AccountAliasKey holds, read from JSON through the annotated constructor. getAlias gives the
 * nickname under a second name, and equals and hashCode cover all four stored fields.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A user's alias (nickname and icon) in one board. thumbnailUrl may be null.
 */
public class AccountAliasDto implements IDataTransferObject {

	private static final long serialVersionUID = -4170068790213614719L;

	private final String uid;
	private final String forumBoardId;
	private final String nickname;
	private final ThumbnailUrl thumbnailUrl;

	/**
	 * Nothing is checked; any property missing from the JSON is stored as null.
	 */
	@JsonCreator
	public AccountAliasDto(@JsonProperty("uid") String uid
			, @JsonProperty("forumBoardId") String forumBoardId
			, @JsonProperty("nickname") String nickname
			, @JsonProperty("thumbnailUrl") ThumbnailUrl thumbnailUrl) {
		this.uid = uid;
		this.forumBoardId = forumBoardId;
		this.nickname = nickname;
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getUid() {
		return uid;
	}

	public String getForumBoardId() {
		return forumBoardId;
	}

	public String getNickname() {
		return nickname;
	}

	/** The name the alias shows: its nickname. */
	@JsonIgnore
	public String getAlias() {
		// The JsonIgnore above keeps this getter out of Jackson's output, so serialized JSON
		// carries only the four constructor properties and no extra alias field.
		return nickname;
	}

	public ThumbnailUrl getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * Compares all four fields in order, each null equal only to null; the null-allowed
	 * thumbnailUrl is compared by ThumbnailUrl's own equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AccountAliasDto that = (AccountAliasDto) o;

		if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
		if (forumBoardId != null ? !forumBoardId.equals(that.forumBoardId) : that.forumBoardId != null) return false;
		if (nickname != null ? !nickname.equals(that.nickname) : that.nickname != null) return false;
		if (thumbnailUrl != null ? !thumbnailUrl.equals(that.thumbnailUrl) : that.thumbnailUrl != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds uid, forumBoardId, nickname and thumbnailUrl in that order with the factor 31, a
		// null field counting as 0.
		int result = uid != null ? uid.hashCode() : 0;
		result = 31 * result + (forumBoardId != null ? forumBoardId.hashCode() : 0);
		result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
		result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "AccountAliasDto{" +
				"uid='" + uid + '\'' +
				", forumBoardId='" + forumBoardId + '\'' +
				", nickname='" + nickname + '\'' +
				", thumbnailUrl=" + thumbnailUrl +
				'}';
	}
}

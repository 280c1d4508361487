/*
 * Immutable record of how many articles one user has in one forum board, keyed by board id and
 * uid. Jackson builds it, and equality covers all three values.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class ForumBoardMemberCreditDto implements IDataTransferObject {

	private static final long serialVersionUID = -4537083130835490966L;

	private final String forumBoardId;
	private final String uid;
	/**
	 * Defaults to 0 when the JSON omits it, because Jackson fills a missing primitive creator
	 * argument with its default.
	 */
	private final long articleCount;

	@JsonCreator
	public ForumBoardMemberCreditDto(@JsonProperty("forumBoardId") String forumBoardId
			, @JsonProperty("uid") String uid
			, @JsonProperty("articleCount") long articleCount) {
		this.forumBoardId = forumBoardId;
		this.uid = uid;
		this.articleCount = articleCount;
	}

	public String getForumBoardId() {
		return forumBoardId;
	}

	public String getUid() {
		return uid;
	}

	public long getArticleCount() {
		return articleCount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ForumBoardMemberCreditDto that = (ForumBoardMemberCreditDto) o;

		// The count is part of equality, so two records for the same user and board with different
		// counts are unequal.
		if (articleCount != that.articleCount) return false;
		if (forumBoardId != null ? !forumBoardId.equals(that.forumBoardId) : that.forumBoardId != null) return false;
		if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = forumBoardId != null ? forumBoardId.hashCode() : 0;
		result = 31 * result + (uid != null ? uid.hashCode() : 0);
		// Folds the long's high half onto its low half. A count of 7 adds 7 to 31 times the
		// running result.
		result = 31 * result + (int) (articleCount ^ (articleCount >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "ForumBoardMemberCreditDto{" +
				"forumBoardId='" + forumBoardId + '\'' +
				", uid='" + uid + '\'' +
				", articleCount=" + articleCount +
				'}';
	}
}

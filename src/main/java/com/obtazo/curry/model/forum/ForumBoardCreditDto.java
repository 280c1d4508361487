/*
 * Immutable set of counters for one forum board: articles, members and chat groups. Jackson fills
 * it from the four named properties. equals, hashCode and toString use all four, so two snapshots
 * are equal only when the board id and every count match.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class ForumBoardCreditDto implements IDataTransferObject {
	private final String forumBoardId;
	private final long articleCount;
	private final long memberCount;
	private final long chatGroupCount;

	/**
	 * The counts are primitive longs. Under Jackson's default settings, a property missing from
	 * the JSON arrives as 0, which cannot be told apart from a real zero.
	 */
	@JsonCreator
	public ForumBoardCreditDto(@JsonProperty("forumBoardId") String forumBoardId
			                 , @JsonProperty("articleCount") long articleCount
			                 , @JsonProperty("memberCount") long memberCount
                             , @JsonProperty("chatGroupCount") long chatGroupCount) {
		this.forumBoardId = forumBoardId;
		this.articleCount = articleCount;
		this.memberCount = memberCount;
        this.chatGroupCount = chatGroupCount;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ForumBoardCreditDto that = (ForumBoardCreditDto) o;

		// The three counts are checked before the board id. A null board id matches only another
		// null.
		if (articleCount != that.articleCount) return false;
		if (memberCount != that.memberCount) return false;
        if (chatGroupCount != that.chatGroupCount) return false;

        if (forumBoardId != null ? !forumBoardId.equals(that.forumBoardId) : that.forumBoardId != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = forumBoardId != null ? forumBoardId.hashCode() : 0;
		// Each count is folded to an int by XOR of its halves. For example, counts 3, 4 and 5 with
		// a null board id give 3, then 31*3+4 = 97, then 31*97+5 = 3012.
		result = 31 * result + (int) (articleCount ^ (articleCount >>> 32));
		result = 31 * result + (int) (memberCount ^ (memberCount >>> 32));
        result = 31 * result + (int) (chatGroupCount ^ (chatGroupCount >>> 32));
        return result;
	}

	@Override
	public String toString() {
		return "ForumBoardCreditDto{" +
				"forumBoardId='" + forumBoardId + '\'' +
				", articleCount=" + articleCount +
				", memberCount=" + memberCount +
                ", chatGroupCount=" + chatGroupCount +
                '}';
	}

	public String getForumBoardId() {
		return forumBoardId;
	}

	public long getArticleCount() {
		return articleCount;
	}

	public long getMemberCount() {
		return memberCount;
	}

    public long getChatGroupCount() {  return chatGroupCount;  }
}

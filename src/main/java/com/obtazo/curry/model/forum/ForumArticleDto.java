/*
 * Immutable snapshot of a forum article: id, creator alias, timestamps, body text, deletion state
 * and reason, reply and like counts, board and category ids, a top flag, a list of replies, a
 * short URL and the creator's reward. Jackson builds it through the annotated constructor and
 * writes the class name alongside the fields. equals and hashCode cover every field, so comparing
 * two articles also compares their nested replies, creator and reward by those types' own equals.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.List;

/**
 * Class-name type ids tie the stored JSON to this exact class name and package.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class ForumArticleDto implements IDataTransferObject {
	private static final long serialVersionUID = -8414241923288998792L;

	private final String id;

	private AccountAliasDto creator;

	private final long createTime;
	private final long lastUpdateTime;

    private final boolean deleted;
	private final String data;

	private final int replyCount;
	private final String deletedReason;

	private final long likeCount;
	private final String boardId;
    private final String boardCategoryId;
    private final boolean top;
	/**
	 * Stored as passed and returned as is, so it is shared with the caller. Its size is not tied
	 * to replyCount, which is passed separately.
	 */
	private final List<ForumArticleReplyDto> recentReplies;
	private final String shortUrl;
	private final ForumRewardDto creatorReward;

    /**
     * The times, counts and flags are primitives. Under Jackson's default settings, an absent
     * property arrives as 0 or false, which cannot be told apart from a real 0 or false.
     */
    @JsonCreator
	public ForumArticleDto(@JsonProperty("id") String id
			             , @JsonProperty("creator") AccountAliasDto creator
			             , @JsonProperty("createTime") long createTime
			             , @JsonProperty("lastUpdateTime") long lastUpdateTime
			             , @JsonProperty("deleted") boolean deleted
			             , @JsonProperty("data") String data
						 , @JsonProperty("replyCount") int replyCount
						 , @JsonProperty("deletedReason") String deletedReason
			             , @JsonProperty("likeCount") long likeCount
			             , @JsonProperty("boardId") String boardId
			             , @JsonProperty("boardCategoryId") String boardCategoryId
					     , @JsonProperty("top") boolean top
			             , @JsonProperty("recentReplies") List<ForumArticleReplyDto> recentReplies
					     , @JsonProperty("shortUrl") String shortUrl
					     , @JsonProperty("creatorReward") ForumRewardDto creatorReward) {
		this.id = id;
		this.creator = creator;
		this.createTime = createTime;
		this.lastUpdateTime = lastUpdateTime;
        this.deleted = deleted;
		this.data = data;
		this.replyCount = replyCount;
		this.deletedReason = deletedReason;
		this.likeCount = likeCount;
		this.boardId = boardId;
        this.boardCategoryId = boardCategoryId;
        this.top = top;
		this.recentReplies = recentReplies;
		this.shortUrl = shortUrl;
		this.creatorReward = creatorReward;
	}

	public List<ForumArticleReplyDto> getRecentReplies() {
		return recentReplies;
	}

    public boolean isTop() {
        return top;
    }

    public long getCreateTime() {
		return createTime;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public String getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public AccountAliasDto getCreator() {
		return creator;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public boolean isDeleted() {
		return deleted;
	}

    public String getBoardCategoryId() {
        return boardCategoryId;
    }

    public String getDeletedReason() {
		return deletedReason;
	}

	public String getBoardId() {
		return boardId;
	}

    @JsonProperty
    @Deprecated
    private String getBoardTitle() {
        return "_DEPRECATE_";
    }

	public long getLikeCount() {
		return likeCount;
	}

	@Override
	public String toString() {
		return "ForumArticleDto{" +
				"id='" + id + '\'' +
				", creator=" + creator +
				", createTime=" + createTime +
				", lastUpdateTime=" + lastUpdateTime +
				", deleted=" + deleted +
				", deletedReason='" + deletedReason + '\'' +
				", data='" + data + '\'' +
				", replyCount=" + replyCount +
				", likeCount=" + likeCount +
				", boardId='" + boardId + '\'' +
				", boardCategoryId='" + boardCategoryId + '\'' +
				", top=" + top +
				", recentReplies=" + recentReplies +
				", shortUrl='" + shortUrl + '\'' +
				", creatorReward=" + creatorReward +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ForumArticleDto that = (ForumArticleDto) o;

		// Primitive fields are checked first, then every object field with null matching only
		// null. All fields, including recentReplies and creatorReward, must match for two articles
		// to be equal.
		if (createTime != that.createTime) return false;
		if (deleted != that.deleted) return false;
		if (lastUpdateTime != that.lastUpdateTime) return false;
		if (likeCount != that.likeCount) return false;
		if (replyCount != that.replyCount) return false;
		if (top != that.top) return false;
		if (boardCategoryId != null ? !boardCategoryId.equals(that.boardCategoryId) : that.boardCategoryId != null)
			return false;
		if (boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) return false;
		if (creator != null ? !creator.equals(that.creator) : that.creator != null) return false;
		if (creatorReward != null ? !creatorReward.equals(that.creatorReward) : that.creatorReward != null)
			return false;
		if (data != null ? !data.equals(that.data) : that.data != null) return false;
		if (deletedReason != null ? !deletedReason.equals(that.deletedReason) : that.deletedReason != null)
			return false;
		if (id != null ? !id.equals(that.id) : that.id != null) return false;
		if (recentReplies != null ? !recentReplies.equals(that.recentReplies) : that.recentReplies != null)
			return false;
		if (shortUrl != null ? !shortUrl.equals(that.shortUrl) : that.shortUrl != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (creator != null ? creator.hashCode() : 0);
		result = 31 * result + (int) (createTime ^ (createTime >>> 32));
		result = 31 * result + (int) (lastUpdateTime ^ (lastUpdateTime >>> 32));
		// Booleans contribute 1 or 0. Any field added later must go into both equals and hashCode
		// so that equal objects keep hashing alike.
		result = 31 * result + (deleted ? 1 : 0);
		result = 31 * result + (deletedReason != null ? deletedReason.hashCode() : 0);
		result = 31 * result + (data != null ? data.hashCode() : 0);
		// replyCount is already an int, so it is added directly without the XOR folding used for
		// the long fields.
		result = 31 * result + replyCount;
		result = 31 * result + (int) (likeCount ^ (likeCount >>> 32));
		result = 31 * result + (boardId != null ? boardId.hashCode() : 0);
		result = 31 * result + (boardCategoryId != null ? boardCategoryId.hashCode() : 0);
		result = 31 * result + (top ? 1 : 0);
		result = 31 * result + (recentReplies != null ? recentReplies.hashCode() : 0);
		result = 31 * result + (shortUrl != null ? shortUrl.hashCode() : 0);
		result = 31 * result + (creatorReward != null ? creatorReward.hashCode() : 0);
		return result;
	}

	public ForumRewardDto getCreatorReward() {
		return creatorReward;
	}
}

/*
 * Immutable reply to a forum article: id, creator alias, creation time, text, mentions, the
 * creator's reward, deletion state and reason, and like count. Jackson builds it through the
 * constructor, which takes a boxed Boolean for deleted. Deletion changes go through withDeleted,
 * which returns a new reply and leaves this one untouched. equals, hashCode and toString cover
 * every field.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.List;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS)
public class ForumArticleReplyDto implements IDataTransferObject {
	private static final long serialVersionUID = -4762637468061914562L;
	private final String id;

	private final AccountAliasDto creator;
	private final long createTime;
	private final String data;
	/**
	 * Kept exactly as passed and shared by getMentions and by every copy made through withDeleted.
	 */
	private final List<ForumMentionDto> mentions;
    private final ForumRewardDto creatorReward;

	private final boolean deleted;
	private final String deletedReason;
	private final long likeCount;

    @JsonCreator
	public ForumArticleReplyDto(@JsonProperty("id") String id
			, @JsonProperty("creator") AccountAliasDto creator
			, @JsonProperty("createTime") long createTime
			, @JsonProperty("data") String data
			, @JsonProperty("deleted") Boolean deleted
			, @JsonProperty("deletedReason") String deletedReason
			, @JsonProperty("likeCount") long likeCount
			, @JsonProperty("mentions") List<ForumMentionDto> mentions
			, @JsonProperty("creatorReward") ForumRewardDto creatorReward) {
		this.id = id;
		this.creator = creator;
		this.createTime = createTime;
		this.data = data;
		this.mentions = mentions;
		this.creatorReward = creatorReward;

		this.deleted = (deleted == null) ? false : deleted; // a missing value means not deleted
		this.deletedReason = deletedReason;
		this.likeCount = likeCount;
	}
	   
	public long getCreateTime() {
		return createTime;
	}

	public String getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public long getLikeCount() {
		return likeCount;
	}

	@Override
	public String toString() {
		return "ForumArticleReplyDto{" +
				"id='" + id + '\'' +
				", creator=" + creator +
				", createTime=" + createTime +
				", data='" + data + '\'' +
				", deleted=" + deleted +
				", deletedReason='" + deletedReason + '\'' +
				", likeCount=" + likeCount +
				", mentions=" + mentions +
				", creatorReward=" + creatorReward +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ForumArticleReplyDto that = (ForumArticleReplyDto) o;

		if (createTime != that.createTime) return false;
		// deleted is the unboxed primitive field, so a reply built with a null flag and one built
		// with false compare equal.
		if (deleted != that.deleted) return false;
		if (likeCount != that.likeCount) return false;
		if (creator != null ? !creator.equals(that.creator) : that.creator != null) return false;
		if (creatorReward != null ? !creatorReward.equals(that.creatorReward) : that.creatorReward != null)
			return false;
		if (data != null ? !data.equals(that.data) : that.data != null) return false;
		if (deletedReason != null ? !deletedReason.equals(that.deletedReason) : that.deletedReason != null)
			return false;
		if (id != null ? !id.equals(that.id) : that.id != null) return false;

		// List equality is element by element in order, so the same mentions in a different order
		// make two replies unequal.
		if (mentions != null ? !mentions.equals(that.mentions)
                                : that.mentions != null)
            return false;

        return true;
	}

	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (creator != null ? creator.hashCode() : 0);
		result = 31 * result + (int) (createTime ^ (createTime >>> 32));
		result = 31 * result + (data != null ? data.hashCode() : 0);
		// The boolean contributes 1 or 0, and every long is folded by XOR of its halves, matching
		// the field set used in equals.
		result = 31 * result + (deleted ? 1 : 0);
		result = 31 * result + (deletedReason != null ? deletedReason.hashCode() : 0);
		result = 31 * result + (int) (likeCount ^ (likeCount >>> 32));
		result = 31 * result + (mentions != null ? mentions.hashCode() : 0);
		result = 31 * result + (creatorReward != null ? creatorReward.hashCode() : 0);

		return result;
	}

	public ForumRewardDto getCreatorReward() {
		return creatorReward;
	}

	public AccountAliasDto getCreator() {
		return creator;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getDeletedReason() {
		return deletedReason;
	}

	public List<ForumMentionDto> getMentions() {
		return mentions;
	}

	/**
	 * Copies every other field into a new reply. Marking a reply deleted without a reason throws,
	 * while undeleting accepts any reason, including null. For example, withDeleted(true, "spam")
	 * gives a deleted copy with that reason, and withDeleted(true, null) throws
	 * IllegalArgumentException.
	 */
	public ForumArticleReplyDto withDeleted(boolean newDeleted, String newReason) {
		if (newDeleted && newReason == null) {
			throw new IllegalArgumentException("delete must with reason");
		} else {
			// newDeleted is autoboxed to Boolean for the constructor, which unboxes it again, so
			// the null default never applies on this path.
			return new ForumArticleReplyDto(id, creator, createTime, data, newDeleted, newReason, likeCount, mentions, creatorReward);
		}
	}
}

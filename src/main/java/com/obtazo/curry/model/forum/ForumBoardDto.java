/*
 * Immutable snapshot of one forum board as the server sends it: identity, texts, icon and its
 * thumbnails, category, creator and moderators, two counters and two flags. Jackson fills all
 * twelve fields through the annotated constructor, and the getters return the stored values.
 * isModerator folds the creator and the moderator list into one permission check. equals and
 * hashCode cover all twelve fields, so two snapshots of the same board that differ only in
 * memberCount or lastUpdateTime are not equal.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.List;

/**
 * A forum board (guild). icon is the plain icon URL and iconThumbnailUrl its resized versions.
 */
public class ForumBoardDto implements IDataTransferObject {

	private static final long serialVersionUID = 447861012950180558L;

	private final String id;
	private final String title;
	private final String description;
	private final String icon;
	private final ThumbnailUrl iconThumbnailUrl;
	private final BoardCategoryDto boardCategoryDto;
	private final AccountAliasDto creator;
	private final List<AccountAliasDto> moderators;
	/**
	 * Primitive fields become 0 or false when the JSON omits them, because Jackson fills a missing
	 * primitive creator argument with its default.
	 */
	private final long lastUpdateTime;
	private final long memberCount;
	private final boolean deleted;
	private final boolean certified;

	/**
	 * Jackson maps each JSON property to the parameter of the same name. A direct caller must pass
	 * the arguments in this parameter order.
	 */
	@JsonCreator
	public ForumBoardDto(@JsonProperty("id") String id
			, @JsonProperty("title") String title
			, @JsonProperty("description") String description
			, @JsonProperty("icon") String icon
			, @JsonProperty("iconThumbnailUrl") ThumbnailUrl iconThumbnailUrl
			, @JsonProperty("boardCategoryDto") BoardCategoryDto boardCategoryDto
			, @JsonProperty("creator") AccountAliasDto creator
			, @JsonProperty("moderators") List<AccountAliasDto> moderators
			, @JsonProperty("lastUpdateTime") long lastUpdateTime
			, @JsonProperty("memberCount") long memberCount
			, @JsonProperty("deleted") boolean deleted
			, @JsonProperty("certified") boolean certified) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.icon = icon;
		this.iconThumbnailUrl = iconThumbnailUrl;
		this.boardCategoryDto = boardCategoryDto;
		this.creator = creator;
		this.moderators = moderators;
		this.lastUpdateTime = lastUpdateTime;
		this.memberCount = memberCount;
		this.deleted = deleted;
		this.certified = certified;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public ThumbnailUrl getIconThumbnailUrl() {
		return iconThumbnailUrl;
	}

	public BoardCategoryDto getBoardCategoryDto() {
		return boardCategoryDto;
	}

	public AccountAliasDto getCreator() {
		return creator;
	}

	/**
	 * Returns the stored list, not a copy. It is null when the JSON carried no moderators.
	 */
	public List<AccountAliasDto> getModerators() {
		return moderators;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public long getMemberCount() {
		return memberCount;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isCertified() {
		return certified;
	}

	/**
	 * The creator counts as a moderator.
	 */
	public boolean isModerator(String uid) {
		// The creator is checked first, so a creator counts as a moderator even when missing from
		// the moderators list. A null creator skips this check.
		if (creator != null && creator.getUid().equals(uid)) {
			return true;
		}
		// A null list means there are no further moderators. The loop returns at the first
		// matching uid: with creator u1 and moderators [u2], u2 gives true and u3 gives false.
		if (moderators != null) {
			for (AccountAliasDto moderator : moderators) {
				if (moderator.getUid().equals(uid)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ForumBoardDto that = (ForumBoardDto) o;

		// The primitives are compared first. A difference in any of them, even memberCount alone,
		// makes the boards unequal.
		if (lastUpdateTime != that.lastUpdateTime) return false;
		if (memberCount != that.memberCount) return false;
		if (deleted != that.deleted) return false;
		if (certified != that.certified) return false;
		if (id != null ? !id.equals(that.id) : that.id != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (description != null ? !description.equals(that.description) : that.description != null) return false;
		if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
		if (iconThumbnailUrl != null ? !iconThumbnailUrl.equals(that.iconThumbnailUrl) : that.iconThumbnailUrl != null) return false;
		if (boardCategoryDto != null ? !boardCategoryDto.equals(that.boardCategoryDto) : that.boardCategoryDto != null) return false;
		if (creator != null ? !creator.equals(that.creator) : that.creator != null) return false;
		if (moderators != null ? !moderators.equals(that.moderators) : that.moderators != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (icon != null ? icon.hashCode() : 0);
		result = 31 * result + (iconThumbnailUrl != null ? iconThumbnailUrl.hashCode() : 0);
		result = 31 * result + (boardCategoryDto != null ? boardCategoryDto.hashCode() : 0);
		result = 31 * result + (creator != null ? creator.hashCode() : 0);
		result = 31 * result + (moderators != null ? moderators.hashCode() : 0);
		// Each long is folded to an int by xoring its high and low 32-bit halves. For example, 5
		// gives 5 and 2^32 gives 1.
		result = 31 * result + (int) (lastUpdateTime ^ (lastUpdateTime >>> 32));
		result = 31 * result + (int) (memberCount ^ (memberCount >>> 32));
		// Each flag adds 1 or 0 before the next multiplication by 31.
		result = 31 * result + (deleted ? 1 : 0);
		result = 31 * result + (certified ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ForumBoardDto{" +
				"id='" + id + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", icon='" + icon + '\'' +
				", iconThumbnailUrl=" + iconThumbnailUrl +
				", boardCategoryDto=" + boardCategoryDto +
				", creator=" + creator +
				", moderators=" + moderators +
				", lastUpdateTime=" + lastUpdateTime +
				", memberCount=" + memberCount +
				", deleted=" + deleted +
				", certified=" + certified +
				'}';
	}
}

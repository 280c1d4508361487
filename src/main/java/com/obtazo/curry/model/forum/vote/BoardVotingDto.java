/*
 * Holds an immutable snapshot of a vote on creating a board. Jackson builds it through the
 * annotated constructor, and plain getters read it back, except for the category, which has its
 * own method. The state is not stored: resolveState works it out on each call from targetBoardId
 * and the device clock measured against endTime. The same object can therefore move from PROGRESS
 * to FAIL without any field changing. equals and hashCode cover every field, including endTime.
 */
package com.obtazo.curry.model.forum.vote;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A vote to create a board. targetBoardId is the board created once the vote succeeded, null
 * before.
 */
public class BoardVotingDto implements IDataTransferObject {

	private static final long serialVersionUID = 3328825839519359290L;

	private final String boardVotingId;
	private final String title;
	private final String description;
	private final String icon;
	/**
	 * The id of the category the board will belong to.
	 */
	@JsonProperty("boardCategory")
	private final String boardCategory;
	private final String creatorUid;
	private final String targetBoardId;
	/**
	 * endTime is compared with System.currentTimeMillis() in resolveState, so it must be
	 * milliseconds since the epoch on that same clock.
	 */
	private final long endTime;

	/**
	 * Jackson matches each JSON property to a parameter by the name given. If endTime is missing
	 * it becomes 0 by Jackson's default for primitives, and resolveState then yields FAIL unless
	 * targetBoardId is set.
	 */
	@JsonCreator
	public BoardVotingDto(@JsonProperty("boardVotingId") String boardVotingId
			, @JsonProperty("title") String title
			, @JsonProperty("description") String description
			, @JsonProperty("icon") String icon
			, @JsonProperty("boardCategory") String boardCategory
			, @JsonProperty("creatorUid") String creatorUid
			, @JsonProperty("targetBoardId") String targetBoardId
			, @JsonProperty("endTime") long endTime) {
		this.boardVotingId = boardVotingId;
		this.title = title;
		this.description = description;
		this.icon = icon;
		this.boardCategory = boardCategory;
		this.creatorUid = creatorUid;
		this.targetBoardId = targetBoardId;
		this.endTime = endTime;
	}

	public String getBoardVotingId() {
		return boardVotingId;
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

	public String getCreatorUid() {
		return creatorUid;
	}

	public String getTargetBoardId() {
		return targetBoardId;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * The id of the category of the board to be created.
	 */
	public String resolveCategory() {
		// The category has no getX getter, only this method. The @JsonProperty on the private
		// field is what keeps boardCategory in the JSON that is written.
		return boardCategory;
	}

	/**
	 * SUCCESS once the board exists, PROGRESS until endTime, FAIL after it.
	 */
	public BoardVotingState resolveState() {
		// targetBoardId is checked before the clock, so a vote whose board exists reads SUCCESS
		// even after endTime. For example, with endTime 1000 and a current time of 2000, a board
		// id gives SUCCESS and a null id gives FAIL.
		if (targetBoardId != null) {
			return BoardVotingState.SUCCESS;
		} else if (System.currentTimeMillis() < endTime) {
			// Only a time strictly before endTime counts as PROGRESS. When the current time equals
			// endTime the result is already FAIL.
			return BoardVotingState.PROGRESS;
		} else {
			return BoardVotingState.FAIL;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoardVotingDto that = (BoardVotingDto) o;

		if (endTime != that.endTime) return false;
		// Each reference field matches only when both values are null or when they are equal by
		// equals.
		if (boardVotingId != null ? !boardVotingId.equals(that.boardVotingId) : that.boardVotingId != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (description != null ? !description.equals(that.description) : that.description != null) return false;
		if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
		if (boardCategory != null ? !boardCategory.equals(that.boardCategory) : that.boardCategory != null) return false;
		if (creatorUid != null ? !creatorUid.equals(that.creatorUid) : that.creatorUid != null) return false;
		if (targetBoardId != null ? !targetBoardId.equals(that.targetBoardId) : that.targetBoardId != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = boardVotingId != null ? boardVotingId.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (icon != null ? icon.hashCode() : 0);
		result = 31 * result + (boardCategory != null ? boardCategory.hashCode() : 0);
		result = 31 * result + (creatorUid != null ? creatorUid.hashCode() : 0);
		result = 31 * result + (targetBoardId != null ? targetBoardId.hashCode() : 0);
		// The long endTime is folded into an int by XORing its upper 32 bits onto its lower 32,
		// the same result Long.hashCode gives.
		result = 31 * result + (int) (endTime ^ (endTime >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "BoardVotingDto{" +
				"boardVotingId='" + boardVotingId + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", icon='" + icon + '\'' +
				", boardCategory='" + boardCategory + '\'' +
				", creatorUid='" + creatorUid + '\'' +
				", targetBoardId='" + targetBoardId + '\'' +
				", endTime=" + endTime +
				'}';
	}
}

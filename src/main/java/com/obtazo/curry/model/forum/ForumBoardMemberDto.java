/*
 * Immutable pairing of a board member's alias with the reward earned in that board. Jackson
 * deserializes it, and equality compares both parts through their own equals.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A member of a board with the rewards earned there.
 */
public class ForumBoardMemberDto implements IDataTransferObject {

	private static final long serialVersionUID = 2833997046262777348L;

	private final AccountAliasDto member;
	private final ForumRewardDto reward;

	/**
	 * Either argument is null when its JSON property is missing. equals, hashCode and toString all
	 * handle that case.
	 */
	@JsonCreator
	public ForumBoardMemberDto(@JsonProperty("member") AccountAliasDto member, @JsonProperty("reward") ForumRewardDto reward) {
		this.member = member;
		this.reward = reward;
	}

	public AccountAliasDto getMember() {
		return member;
	}

	public ForumRewardDto getReward() {
		return reward;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ForumBoardMemberDto that = (ForumBoardMemberDto) o;

		if (member != null ? !member.equals(that.member) : that.member != null) return false;
		if (reward != null ? !reward.equals(that.reward) : that.reward != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is 31 times the member hash plus the reward hash, with a null part counting as
		// 0.
		int result = member != null ? member.hashCode() : 0;
		result = 31 * result + (reward != null ? reward.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ForumBoardMemberDto{" +
				"member=" + member +
				", reward=" + reward +
				'}';
	}
}

/*
 * Immutable summary of what a member has in a board: a karma count plus vip and moderator flags.
 * Jackson reads it from JSON, and equality compares all three values.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * What a member has earned in a board.
 */
public class ForumRewardDto implements IDataTransferObject {

	private static final long serialVersionUID = 331251888817257490L;

	private final long karma;
	private final boolean vip;
	private final boolean moderator;

	/**
	 * Missing JSON properties leave karma at 0 and both flags false, which are Jackson's defaults
	 * for primitives.
	 */
	@JsonCreator
	public ForumRewardDto(@JsonProperty("karma") long karma
			, @JsonProperty("vip") boolean vip
			, @JsonProperty("moderator") boolean moderator) {
		this.karma = karma;
		this.vip = vip;
		this.moderator = moderator;
	}

	public long getKarma() {
		return karma;
	}

	public boolean isVip() {
		return vip;
	}

	public boolean isModerator() {
		return moderator;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ForumRewardDto that = (ForumRewardDto) o;

		if (karma != that.karma) return false;
		if (vip != that.vip) return false;
		if (moderator != that.moderator) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Karma's two 32-bit halves are xored to seed the hash, then each flag adds 1 or 0 after
		// multiplying by 31. For example, karma 3 with only vip set gives (3*31+1)*31 = 2914.
		int result = (int) (karma ^ (karma >>> 32));
		result = 31 * result + (vip ? 1 : 0);
		result = 31 * result + (moderator ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ForumRewardDto{" +
				"karma=" + karma +
				", vip=" + vip +
				", moderator=" + moderator +
				'}';
	}
}

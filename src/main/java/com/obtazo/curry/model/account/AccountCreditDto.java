/*
 * Immutable transfer object holding one account's uid and eight activity counters, all supplied
 * through the Jackson creator and read back by plain getters. Equality requires every counter and
 * the uid to match, and hashCode folds the same nine fields, so equal objects hash alike. Nothing
 * here checks or derives the numbers; they are carried exactly as given.
 */
package com.obtazo.curry.model.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class AccountCreditDto implements IDataTransferObject {

	private final String uid;
	private final long articleCreatedCount;
	private final long replyCreatedCount;
	private final long beLikedCount;
	private final long beReportedScore;
	private final long followingCount;
	private final long followerCount;
	private final long gamilyPoint;
	private final long totalKarma;

	/**
	 * Each JSON property maps by name onto one argument; the uid may be null, and the counters are
	 * stored with no range checks, so negative values pass through unchanged.
	 */
	@JsonCreator
	public AccountCreditDto(@JsonProperty("uid") String uid,
	                        @JsonProperty("articleCreatedCount") long articleCreatedCount,
	                        @JsonProperty("replyCreatedCount") long replyCreatedCount,
	                        @JsonProperty("beLikedCount") long beLikedCount,
	                        @JsonProperty("beReportedScore") long beReportedScore,
	                        @JsonProperty("followingCount") long followingCount,
	                        @JsonProperty("followerCount") long followerCount,
	                        @JsonProperty("gamilyPoint") long gamilyPoint,
	                        @JsonProperty("totalKarma") long totalKarma) {
		this.uid = uid;
		this.articleCreatedCount = articleCreatedCount;
		this.replyCreatedCount = replyCreatedCount;
		this.beLikedCount = beLikedCount;
		this.beReportedScore = beReportedScore;
		this.followingCount = followingCount;
		this.followerCount = followerCount;
		this.gamilyPoint = gamilyPoint;
		this.totalKarma = totalKarma;
	}

	@Override
	public boolean equals(Object o) {
		boolean result;
		if (this == o) result = true;
		else if (o == null || getClass() != o.getClass()) result = false;
		else {
			AccountCreditDto that = (AccountCreditDto) o;

			// The eight counters are compared with == before the null-safe uid check; any single
			// difference makes the result false.
			result = articleCreatedCount == that.articleCreatedCount &&
							replyCreatedCount == that.replyCreatedCount &&
							beLikedCount == that.beLikedCount &&
							beReportedScore == that.beReportedScore &&
							followingCount == that.followingCount &&
							followerCount == that.followerCount &&
							gamilyPoint == that.gamilyPoint &&
							totalKarma == that.totalKarma &&
							(uid == null ? that.uid == null : uid.equals(that.uid));
		}
		return result;
	}

	@Override
	public int hashCode() {
		// The seed is the uid hash, or 0 for a null uid, rather than the 1 used by the exception
		// classes.
		int result = uid != null ? uid.hashCode() : 0;
		// Each long is folded to an int by XOR-ing its high and low 32 bits. For example,
		// 4294967301 (2^32 + 5) XOR 1 gives 4294967300, which casts to 4. That value is then mixed
		// in with the usual multiply by 31.
		result = 31 * result + (int) (articleCreatedCount ^ (articleCreatedCount >>> 32));
		result = 31 * result + (int) (replyCreatedCount ^ (replyCreatedCount >>> 32));
		result = 31 * result + (int) (beLikedCount ^ (beLikedCount >>> 32));
		result = 31 * result + (int) (beReportedScore ^ (beReportedScore >>> 32));
		result = 31 * result + (int) (followingCount ^ (followingCount >>> 32));
		result = 31 * result + (int) (followerCount ^ (followerCount >>> 32));
		result = 31 * result + (int) (gamilyPoint ^ (gamilyPoint >>> 32));
		// Mixing order matters: swapping the values of two counters generally changes the hash.
		result = 31 * result + (int) (totalKarma ^ (totalKarma >>> 32));
		return result;
	}

	@Override
	public String toString() {
		// Prints every field, including the uid, in declaration order.
		return "AccountCreditDto{" + "uid='" + uid + '\'' + ", articleCreatedCount=" + articleCreatedCount + ", replyCreatedCount=" + replyCreatedCount + ", beLikedCount=" + beLikedCount + ", beReportedScore=" + beReportedScore + ", followingCount=" + followingCount + ", followerCount=" + followerCount + ", gamilyPoint=" + gamilyPoint + ", totalKarma=" + totalKarma + '}';
	}

	public long getFollowingCount() {
		return followingCount;
	}

	public long getFollowerCount() {
		return followerCount;
	}

	public String getUid() {
		return uid;
	}

	public long getArticleCreatedCount() {
		return articleCreatedCount;
	}

	public long getGamilyPoint() {
		return gamilyPoint;
	}

	public long getTotalKarma() {
		return totalKarma;
	}

	public long getReplyCreatedCount() {
		return replyCreatedCount;
	}

	public long getBeLikedCount() {
		return beLikedCount;
	}

	public long getBeReportedScore() {
		return beReportedScore;
	}

}

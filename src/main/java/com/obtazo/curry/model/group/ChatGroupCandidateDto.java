/*
 * Holds one entry of a chat group's request or block list: an account alias key, a free-text
 * reason and an update time. Jackson fills the values through the annotated constructor, and
 * equals and hashCode compare all three.
 */
package com.obtazo.curry.model.group;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A user asking to join a chat group, or blocked from it.
 */
public class ChatGroupCandidateDto implements IDataTransferObject {

	private static final long serialVersionUID = 2120658047839241194L;

	private final AccountAliasKey accountAliasKey;
	private final String reason;
	private final long updateTime;

	@JsonCreator
	public ChatGroupCandidateDto(@JsonProperty("accountAliasKey") AccountAliasKey accountAliasKey
			, @JsonProperty("reason") String reason
			, @JsonProperty("updateTime") long updateTime) {
		this.accountAliasKey = accountAliasKey;
		this.reason = reason;
		this.updateTime = updateTime;
	}

	public AccountAliasKey getAccountAliasKey() {
		return accountAliasKey;
	}

	public String getReason() {
		return reason;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ChatGroupCandidateDto that = (ChatGroupCandidateDto) o;

		if (updateTime != that.updateTime) return false;
		// The key is compared with AccountAliasKey's own equals, and two null keys count as equal.
		if (accountAliasKey != null ? !accountAliasKey.equals(that.accountAliasKey) : that.accountAliasKey != null) return false;
		if (reason != null ? !reason.equals(that.reason) : that.reason != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = accountAliasKey != null ? accountAliasKey.hashCode() : 0;
		result = 31 * result + (reason != null ? reason.hashCode() : 0);
		// The long is folded into 32 bits by XORing its upper half onto its lower half. For
		// example, 2^32+5 has upper half 1 and lower half 5, which gives 1 XOR 5 = 4.
		result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "ChatGroupCandidateDto{" +
				"accountAliasKey=" + accountAliasKey +
				", reason='" + reason + '\'' +
				", updateTime=" + updateTime +
				'}';
	}
}

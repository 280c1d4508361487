/*
 * Immutable transfer object holding a uid, a description, a cover URL string and a last-update
 * time, built by Jackson through the annotated constructor. Unlike AccountDto, equality and
 * hashing use all four fields, so the same uid with a newer lastUpdateTime is a different value.
 */
package com.obtazo.curry.model.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class AccountInfoDto implements IDataTransferObject {

	private static final long serialVersionUID = -107021234510867586L;

	private final String uid;
	private final String description;
	private final String coverUrl;
	private final long lastUpdateTime;

	@JsonCreator
	public AccountInfoDto(@JsonProperty("uid") String uid, @JsonProperty("description") String description, @JsonProperty("coverUrl") String coverUrl, @JsonProperty("lastUpdateTime") long lastUpdateTime) {
		this.uid = uid;
		this.description = description;
		this.coverUrl = coverUrl;
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getUid() {
		return uid;
	}

	public String getDescription() {
		return description;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Override
	public String toString() {
		return "AccountInfoDto{" + "uid='" + uid + '\'' + ", description='" + description + '\'' + ", coverUrl='" + coverUrl + '\'' + ", lastUpdateTime=" + lastUpdateTime + '}';
	}

	@Override
	public boolean equals(Object o) {
		boolean result;
		if (this == o) result = true;
		else if (o == null || getClass() != o.getClass()) result = false;
		else {
			AccountInfoDto that = (AccountInfoDto) o;

			// The time is compared first, then each string null-safely. The negated form for
			// coverUrl is true when both are null or both are equal.
			result = lastUpdateTime == that.lastUpdateTime && (uid == null ? that.uid == null : uid.equals(that.uid)) && (description == null ? that.description == null : description.equals(that.description)) && !(coverUrl != null ? !coverUrl.equals(that.coverUrl) : that.coverUrl != null);

		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = uid != null ? uid.hashCode() : 0;
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (coverUrl != null ? coverUrl.hashCode() : 0);
		// Folds the long time into an int by XOR-ing its high and low halves. For example, a time
		// below 2^31 has a zero high half and contributes itself.
		result = 31 * result + (int) (lastUpdateTime ^ (lastUpdateTime >>> 32));
		return result;
	}
}

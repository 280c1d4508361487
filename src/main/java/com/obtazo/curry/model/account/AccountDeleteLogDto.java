/*
 * Immutable transfer object holding a log id, a uid, a create time as a long, a reason and a meta
 * string. All five are supplied through the Jackson creator and exposed by getters. All five also
 * take part in equals, hashCode and toString.
 */
package com.obtazo.curry.model.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class AccountDeleteLogDto implements IDataTransferObject {

	@Override
	public String toString() {
		return "AccountDeleteLogDto{" + "logId='" + logId + '\'' + ", uid='" + uid + '\'' + ", createTime=" + createTime + ", reason='" + reason + '\'' + ", meta='" + meta + '\'' + '}';
	}

	/**
	 * Strings are stored as given and may be null; createTime is not checked.
	 */
	@JsonCreator
	public AccountDeleteLogDto(@JsonProperty("logId") String logId,
	                           @JsonProperty("uid") String uid,
	                           @JsonProperty("createTime") long createTime,
	                           @JsonProperty("reason") String reason,
	                           @JsonProperty("meta") String meta) {
		this.logId = logId;
		this.uid = uid;
		this.createTime = createTime;
		this.reason = reason;
		this.meta = meta;
	}

	@Override
	public boolean equals(Object o) {
		boolean result;
		if (this == o) result = true;
		else if (o == null || getClass() != o.getClass()) result = false;
		else {
			AccountDeleteLogDto that = (AccountDeleteLogDto) o;

			// Each string is compared null-safely. The negated form used for meta is equivalent to
			// the others: it is true when both are null or both are equal.
			result = createTime == that.createTime && (logId == null ? that.logId == null : logId.equals(that.logId)) && (uid == null ? that.uid == null : uid.equals(that.uid)) && (reason == null ? that.reason == null : reason.equals(that.reason)) && !(meta != null ? !meta.equals(that.meta) : that.meta != null);

		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = logId != null ? logId.hashCode() : 0;
		result = 31 * result + (uid != null ? uid.hashCode() : 0);
		// Folds the long time into an int by XOR-ing its two 32-bit halves before mixing it in.
		result = 31 * result + (int) (createTime ^ (createTime >>> 32));
		result = 31 * result + (reason != null ? reason.hashCode() : 0);
		result = 31 * result + (meta != null ? meta.hashCode() : 0);
		return result;
	}

	/**
	 * The fields are declared after the methods that use them, which Java allows for instance
	 * fields.
	 */
	private final String logId;
	private final String uid;
	private final long createTime;
	private final String reason;
	private final String meta;

	public String getLogId() {
		return logId;
	}

	public String getUid() {
		return uid;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getReason() {
		return reason;
	}

	public String getMeta() {
		return meta;
	}

}

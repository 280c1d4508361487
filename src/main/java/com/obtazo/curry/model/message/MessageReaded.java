/*
 * Immutable value for a read receipt, built by Jackson from the JSON properties messageId,
 * serverId and senderUid through the annotated constructor. equals and hashCode cover all three
 * fields, so two receipts with the same message id, server id and sender form a single entry in a
 * hash set or map.
 */
package com.obtazo.curry.model.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 对方的已读状态
 */
public class MessageReaded {

	private final String messageId;
	private final long serverId;
	private final String senderUid;

	@JsonCreator
	public MessageReaded(
			@JsonProperty("messageId") String messageId,
			@JsonProperty("serverId") long serverId,
			@JsonProperty("senderUid") String senderUid) {
		this.messageId = messageId;
		this.serverId = serverId;
		this.senderUid = senderUid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MessageReaded that = (MessageReaded) o;

		// The primitive is compared first because it is the cheapest check; each string then
		// matches only an equal string, and null matches only null.
		if (serverId != that.serverId) return false;
		if (messageId != null ? !messageId.equals(that.messageId) : that.messageId != null) return false;
		return !(senderUid != null ? !senderUid.equals(that.senderUid) : that.senderUid != null);

	}

	@Override
	public int hashCode() {
		int result = messageId != null ? messageId.hashCode() : 0;
		// The 64-bit id is folded into an int by XOR of its high and low halves; serverId
		// 0x100000001 gives 1 ^ 1 = 0.
		result = 31 * result + (int) (serverId ^ (serverId >>> 32));
		result = 31 * result + (senderUid != null ? senderUid.hashCode() : 0);
		return result;
	}

	public String getMessageId() {
		return messageId;
	}

	public long getServerId() {
		return serverId;
	}

	public String getSenderUid() {
		return senderUid;
	}

	@Override
	public String toString() {
		return "MessageReaded{" +
				"messageId='" + messageId + '\'' +
				", serverId=" + serverId +
				", senderUid='" + senderUid + '\'' +
				'}';
	}

}

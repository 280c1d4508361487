/*
 * Immutable snapshot of one message posted to a topic, carrying a client id, sender, topic,
 * payload text, send time, server id, reader count and a deleted flag. Jackson binds every
 * property by name through the annotated constructor, so the order of fields in the JSON does not
 * matter, but each JSON name must match a @JsonProperty value. equals and hashCode cover all eight
 * fields, so a later copy with a different readerCount or deleted state is a different value.
 */
package com.obtazo.curry.model.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class TopicMessageDto implements IDataTransferObject {

	private static final long serialVersionUID = -10092057650922260L;

	private final String clientId;
	private final String senderUid;
	private final String topic;
	private final String data;
	private final long sendTime;
	private final long serverId;
	private final int readerCount;
	private final boolean deleted;

	@JsonCreator
	public TopicMessageDto(@JsonProperty("clientId") String clientId,
	                       @JsonProperty("senderUid") String senderUid,
	                       @JsonProperty("topic") String topic,
	                       @JsonProperty("data") String data,
	                       @JsonProperty("sendTime") long sendTime,
	                       @JsonProperty("serverId") long serverId,
	                       @JsonProperty("readerCount") int readerCount,
	                       @JsonProperty("deleted") boolean deleted) {
		this.clientId = clientId;
		this.senderUid = senderUid;
		this.topic = topic;
		this.data = data;
		this.sendTime = sendTime;
		this.serverId = serverId;
		this.readerCount = readerCount;
		this.deleted = deleted;
	}

	/**
	 * isDeleted uses the boolean getter form, which Jackson maps back to the property name
	 * deleted.
	 */
	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public String toString() {
		return "TopicMessageDto{" +
				"clientId='" + clientId + '\'' +
				", senderUid='" + senderUid + '\'' +
				", data='" + data + '\'' +
				", topic='" + topic + '\'' +
				", sendTime=" + sendTime +
				", serverId=" + serverId +
				", readerCount=" + readerCount +
				", deleted=" + deleted +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TopicMessageDto that = (TopicMessageDto) o;

		// The primitive fields are checked first, so a differing time, id, count or flag returns
		// false before any string is compared.
		if (sendTime != that.sendTime) return false;
		if (serverId != that.serverId) return false;
		if (readerCount != that.readerCount) return false;
		if (deleted != that.deleted) return false;
		if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null) return false;
		if (senderUid != null ? !senderUid.equals(that.senderUid) : that.senderUid != null) return false;
		if (data != null ? !data.equals(that.data) : that.data != null) return false;
		return !(topic != null ? !topic.equals(that.topic) : that.topic != null);

	}

	@Override
	public int hashCode() {
		int result = clientId != null ? clientId.hashCode() : 0;
		result = 31 * result + (senderUid != null ? senderUid.hashCode() : 0);
		result = 31 * result + (data != null ? data.hashCode() : 0);
		result = 31 * result + (topic != null ? topic.hashCode() : 0);
		// Each long is folded to 32 bits as x ^ (x >>> 32) before the multiply by 31; sendTime
		// 0x0000000100000002 gives 2 ^ 1 = 3.
		result = 31 * result + (int) (sendTime ^ (sendTime >>> 32));
		result = 31 * result + (int) (serverId ^ (serverId >>> 32));
		result = 31 * result + readerCount;
		// The flag adds 1 when deleted and 0 otherwise, so with every other field null or zero the
		// hash of a deleted message is 1.
		result = 31 * result + (deleted ? 1 : 0);
		return result;
	}

	public String getClientId() {
		return clientId;
	}

	public String getSenderUid() {
		return senderUid;
	}

	public String getData() {
		return data;
	}

	public String getTopic() {
		return topic;
	}

	public long getSendTime() {
		return sendTime;
	}

	public long getServerId() {
		return serverId;
	}

	public int getReaderCount() {
		return readerCount;
	}
}

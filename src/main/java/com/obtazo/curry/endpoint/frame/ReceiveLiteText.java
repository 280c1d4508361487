/*
 * Carries a text message delivered on a topic: sender, message id, topic, an optional data body
 * and a send time. Jackson binds JSON by property name, so the creator's argument order differs
 * from the field order but matters only to Java callers. The creator requires sender, topic and
 * message id, and data may be null. equals and hashCode both use all five fields.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class ReceiveLiteText implements IEpFrame {
    private static final long serialVersionUID = 5170562174972579426L;
    private final long sendTime;
    private final String messageId;
    private final String topic;
    private final String senderUid;
    private final String data;

    @JsonCreator
	public ReceiveLiteText(
			@JsonProperty ("senderUid") String senderUid,
			@JsonProperty ("messageId") String messageId,
			@JsonProperty ("topic") String topic,
			@JsonProperty ("data") String data,
            @JsonProperty ("sendTime") long sendTime) {
	    // All three identifying strings must be present. Only data is left optional.
	    DesignContract.preCondition(senderUid != null, "senderUid should not be null");
        DesignContract.preCondition(topic != null, "topic should not be null");
        DesignContract.preCondition(messageId != null, "messageId should not be null");
        this.sendTime = sendTime;
        this.messageId = messageId;
        this.topic = topic;
        this.senderUid = senderUid;
        this.data = data;
	} 
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ReceiveLiteText other = (ReceiveLiteText) obj;
		if (data == null) {
			if (other.data != null) return false;
		} else if (!data.equals(other.data)) return false;
		if (messageId == null) {
			if (other.messageId != null) return false;
		} else if (!messageId.equals(other.messageId)) return false;
        // The primitive time is compared directly, among the null-safe string checks.
        if (sendTime != other.sendTime) return false;
		if (senderUid == null) {
			if (other.senderUid != null) return false;
		} else if (!senderUid.equals(other.senderUid)) return false;
		if (topic == null) {
			if (other.topic != null) return false;
		} else if (!topic.equals(other.topic)) return false;
		return true;
	}
	public String getData() { return data; }
	public String getMessageId() { return messageId; }
	public String getSenderUid() { return senderUid; } 
	public long getSendTime() { return sendTime; }
	public String getTopic() { return topic; }
	
	@Override
	public int hashCode() {
        // Example: a null data gives (0+31)*31 = 961 before the messageId hash is added.
        int result = (((data == null) ? 0 : data.hashCode()) + 31) * 31;
        result = result + ((messageId == null) ? 0 : messageId.hashCode());
        // Folds the 64-bit time into 32 bits by XOR of its two halves, as Long.hashCode does. For
        // example, sendTime 1 adds 1.
        result = result * 31 + (int)(sendTime ^ (sendTime >>> 32));
        result = result * 31;
        result = result + ((senderUid == null) ? 0 : senderUid.hashCode());
        result = result * 31;
        result = result + ((topic != null) ? topic.hashCode() : 0);
        return result;
	}

	@Override
	public String toString() {
		return "ReceiveLiteText [data=" + data + ", topic=" + topic 
                + ", messageId=" + messageId + ", senderUid=" + senderUid
                + ", sendTime=" + sendTime + "]";
	}

}

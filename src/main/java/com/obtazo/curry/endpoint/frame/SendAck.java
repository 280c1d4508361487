/*
 * Acknowledges a sent message with its message id, a serverId and the send time. Jackson builds it
 * through the creator, which requires messageId, while the two longs take any value. equals and
 * hashCode use all three fields.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class SendAck implements IEpFrame {
    private static final long serialVersionUID = -6869643875234579044L;
    private final long sendTime;
    private final long serverId;
    private final String messageId;

    @JsonCreator
    public SendAck(
            @JsonProperty("messageId") String messageId,
            @JsonProperty("serverId") long serverId,
            @JsonProperty("sendTime") long sendTime) {
        // Only messageId is checked, so a serverId or sendTime of 0 or below is kept as given.
        DesignContract.preCondition(messageId != null, "messageId should not be null");
        this.sendTime = sendTime;
        this.serverId = serverId;
        this.messageId = messageId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        SendAck sendAck = (SendAck) o;

        if (serverId != sendAck.serverId) { return false; }
        if (sendTime != sendAck.sendTime) { return false; }
        if (messageId != null ? !messageId.equals(sendAck.messageId) : sendAck.messageId != null) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: messageId "m" (hash 109), serverId 1 and sendTime 0 give 109*31+1 = 3380, then
        // 3380*31+0 = 104780.
        int result = messageId != null ? messageId.hashCode() : 0;
        // Folds each long by XOR of its two halves, as Long.hashCode does.
        result = 31 * result + (int) (serverId ^ (serverId >>> 32));
        result = 31 * result + (int) (sendTime ^ (sendTime >>> 32));
        return result;
    }

    public long getSendTime() { return sendTime; }

    public long getServerId() {
        return serverId;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        return "SendAck{" +
                "messageId='" + messageId + '\'' +
                ", serverId=" + serverId +
                ", sendTime=" + sendTime +
                '}';
    }
}

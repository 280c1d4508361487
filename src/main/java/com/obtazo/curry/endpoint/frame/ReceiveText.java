/*
 * Carries a message delivered to a Destination, with sender, message id, an optional data body, a
 * push flag, a send time and a serverId. The creator requires sender, destination and message id.
 * equals and hashCode cover all seven fields. equalsWithoutSendTime compares only data,
 * destination, messageId, requirePush and senderUid, so two frames that differ only in sendTime or
 * serverId still match there.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class ReceiveText implements IEpFrame {
    private static final long serialVersionUID = 7655152260149854333L;
    private final long sendTime;
    private final boolean requirePush;
    private final String messageId;
    private final String senderUid;
    private final Destination destination;
    private final String data;
    private final long serverId;

    @JsonCreator
    public ReceiveText(
            @JsonProperty("senderUid") String senderUid,
            @JsonProperty("messageId") String messageId,
            @JsonProperty("destination") Destination destination,
            @JsonProperty("data") String data,
            @JsonProperty("requirePush")boolean requirePush,
            @JsonProperty("sendTime") long sendTime,
            @JsonProperty("serverId") long serverId) {
        // Sender, destination and message id must be present, while data may be null.
        DesignContract.preCondition(senderUid != null, "senderUid should not be null");
        DesignContract.preCondition(destination != null, "destination should not be null");
        DesignContract.preCondition(messageId != null, "messageId should not be null");
        this.sendTime = sendTime;
        this.requirePush = requirePush;
        this.messageId = messageId;
        this.senderUid = senderUid;
        this.destination = destination;
        this.data = data;
        this.serverId = serverId;
    }

    public long getServerId() { return serverId; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the class is final, comparing classes accepts the same objects as instanceof
        // would.
        if (o == null || getClass() != o.getClass()) return false;

        ReceiveText that = (ReceiveText) o;

        if (requirePush != that.requirePush) return false;
        if (sendTime != that.sendTime) return false;
        if (serverId != that.serverId) return false;
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        if (destination != null ? !destination.equals(that.destination) : that.destination != null) return false;
        if (messageId != null ? !messageId.equals(that.messageId) : that.messageId != null) return false;
        if (senderUid != null ? !senderUid.equals(that.senderUid) : that.senderUid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each later field multiplies the running value by 31 before adding its own hash.
        // requirePush adds 1 when true and 0 when false.
        int result = data != null ? data.hashCode() : 0;
        result = 31 * result + (destination != null ? destination.hashCode() : 0);
        result = 31 * result + (messageId != null ? messageId.hashCode() : 0);
        result = 31 * result + (senderUid != null ? senderUid.hashCode() : 0);
        result = 31 * result + (requirePush ? 1 : 0);
        // Folds each long into 32 bits by XOR of its halves. For example, sendTime 4294967296
        // becomes 4294967297 before the cast, which leaves 1.
        result = 31 * result + (int) (sendTime ^ (sendTime >>> 32));
        result = 31 * result + (int) (serverId ^ (serverId >>> 32));
        return result;
    }

    /**
     * Takes a ReceiveText rather than Object, so it sits beside equals instead of overriding it.
     * Besides sendTime, it also leaves out serverId.
     */
    public boolean equalsWithoutSendTime(ReceiveText other) {

        if (this == other) return true;
        // A null argument gives false, and the same instance gives true before any field is read.
        if (other == null) return false;
        if (data == null) {
            if (other.data != null) return false;
        } else if (!data.equals(other.data)) return false;
        if (destination == null) {
            if (other.destination != null) return false;
        } else if (!destination.equals(other.destination)) return false;
        if (messageId == null) {
            if (other.messageId != null) return false;
        } else if (!messageId.equals(other.messageId)) return false;
        // The push flag is part of the match, so frames differing only in requirePush do not
        // match.
        if (requirePush != other.requirePush) return false;
        if (senderUid == null) {
            if (other.senderUid != null) return false;
        } else if (!senderUid.equals(other.senderUid)) return false;
        return true;
    }

    public String getData() {
        return data;
    }

    public Destination getDestination() {
        return destination;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public long getSendTime() {
        return sendTime;
    }

    public boolean isRequirePush() {
        return requirePush;
    }

    @Override
    public String toString() {
        return "ReceiveText{" +
                "data='" + data + '\'' +
                ", destination=" + destination +
                ", messageId='" + messageId + '\'' +
                ", senderUid='" + senderUid + '\'' +
                ", requirePush=" + requirePush +
                ", sendTime=" + sendTime +
                ", serverId=" + serverId +
                '}';
    }
}

/*
 * Acknowledges receipt of a message by its id, with an optional flag for background receipt.
 * Jackson builds it through the creator, which requires messageId and keeps the flag exactly as
 * given, null included.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class ReceiveAck implements IEpFrame {
    private static final long serialVersionUID = -6869643875234579044L;
    private final String messageId;
    /**
     * Kept as a Boolean, so a frame without the field stays distinct from one sent as false.
     */
    private final Boolean receiveInBackground;

    @JsonCreator
    public ReceiveAck(
            @JsonProperty("messageId") String messageId,
            @JsonProperty("receiveInBackground") Boolean receiveInBackground
            ) {
        DesignContract.preCondition(messageId != null, "messageId should not be null");
        this.receiveInBackground = receiveInBackground;
        this.messageId = messageId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        ReceiveAck that = (ReceiveAck) o;

        if (messageId != null ? !messageId.equals(that.messageId) : that.messageId != null) { return false; }
        // The raw Boolean is compared, so an ack holding null and one holding FALSE are not equal,
        // even though isReceiveInBackground returns false for both.
        if (receiveInBackground != null ? !receiveInBackground.equals(that.receiveInBackground) : that.receiveInBackground != null) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        int result = messageId != null ? messageId.hashCode() : 0;
        result = 31 * result + (receiveInBackground != null ? receiveInBackground.hashCode() : 0);
        return result;
    }

    public String getMessageId() {
        return messageId;
    }

    public boolean isReceiveInBackground() {
        // A null flag reads as false.
        return receiveInBackground==null?false:receiveInBackground.booleanValue();
    }

    @Override
    public String toString() {
        return "ReceiveAck{" +
                "messageId='" + messageId + '\'' +
                ", receiveInBackground=" + receiveInBackground +
                '}';
    }
}

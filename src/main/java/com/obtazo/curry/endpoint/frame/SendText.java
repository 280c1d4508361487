/*
 * Immutable frame asking the endpoint to send text data under a message id to a destination, with
 * an extra requirePush flag. Jackson builds it through the annotated constructor, and the NAME
 * type info lets IEpFrame decoding pick this class. The message id and destination are required,
 * while data may be null. equals and hashCode cover all four fields, so two frames that differ
 * only in requirePush are distinct.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class SendText implements IEpFrame {
	private static final long serialVersionUID = 7655152260149854333L;
	
	private final String messageId;
	private final Destination destination;
	private final String data;
	private final boolean requirePush;
	
	@JsonCreator
	public SendText(@JsonProperty("messageId") String messageId,
					@JsonProperty("destination") Destination destination,
					@JsonProperty("data") String data,
					@JsonProperty("requirePush") boolean requirePush) {
		// Only destination and messageId are contract-checked; data may be null and requirePush is
		// a primitive with no null case.
		DesignContract.preCondition(destination != null, "destination should not be null");
		DesignContract.preCondition(messageId != null, "messageId should not be null");
		this.messageId = messageId;
		this.destination = destination;
		this.data = data;
		this.requirePush = requirePush;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Because equality needs an exact class match, a SendLiteText with the same message id,
		// destination and data is never equal to this frame.
		if (getClass() != obj.getClass()) {
			return false;
		}
		SendText other = (SendText) obj;
		if (data == null) {
			if (other.data != null) {
				return false;
			}
		}
		else if (!data.equals(other.data)) {
			return false;
		}
		if (destination == null) {
			if (other.destination != null) {
				return false;
			}
		}
		else if (!destination.equals(other.destination)) {
			return false;
		}
		if (messageId == null) {
			if (other.messageId != null) {
				return false;
			}
		}
		else if (!messageId.equals(other.messageId)) {
			return false;
		}
		// The flag is compared last, after the three reference fields.
		if (requirePush != other.requirePush) {
			return false;
		}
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
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((destination == null) ? 0 : destination.hashCode());
		result = prime * result + ((messageId == null) ? 0 : messageId.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false, so the flag
		// changes the hash as well as equality.
		result = prime * result + (requirePush ? 1231 : 1237);
		return result;
	}

	public boolean isRequirePush() {
		return requirePush;
	}
	
	@Override
	public String toString() {
		return "SendText [data=" + data + ", destination=" + destination + ", messageId=" + messageId
						+ ", requirePush=" + requirePush + "]";
	}
	
}

/*
 * Immutable frame asking the endpoint to send text data under a message id to a destination.
 * Jackson builds it through the annotated constructor. @JsonTypeInfo with Id.NAME writes a type
 * name into the JSON, so decoding an IEpFrame selects this class. The message id and destination
 * are required, while data may be null. equals and hashCode cover all three fields and count two
 * nulls as equal.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.util.DesignContract;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class SendLiteText implements IEpFrame {
	private static final long serialVersionUID = 180700466870715918L;
	
	private final String messageId;
	private final Destination destination;
	private final String data;
	
	/**
	 * The contract checks cover only destination and messageId; data is the one field allowed to
	 * be null.
	 */
	@JsonCreator
	public SendLiteText(@JsonProperty("messageId") String messageId,
						@JsonProperty("destination") Destination destination,
						@JsonProperty("data") String data) {
		DesignContract.preCondition(destination != null, "destination should not be null");
		DesignContract.preCondition(messageId != null, "messageId should not be null");
		this.messageId = messageId;
		this.destination = destination;
		this.data = data;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// An exact class match is required, so a SendText with the same field values never equals
		// a SendLiteText.
		if (getClass() != obj.getClass()) {
			return false;
		}
		SendLiteText other = (SendLiteText) obj;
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
		// Each field is folded in as result = 31 * result + hash, with null counting as 0, in the
		// same order that equals compares them.
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((destination == null) ? 0 : destination.hashCode());
		result = prime * result + ((messageId == null) ? 0 : messageId.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return "SendLiteText [data=" + data + ", destination=" + destination + ", messageId=" + messageId + "]";
	}
	
}

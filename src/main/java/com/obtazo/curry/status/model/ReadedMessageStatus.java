/*
 * A hidden status carrying a message id, that message's sender and a count. Jackson rebuilds it
 * through the annotated constructor. Unlike the visible statuses, it is addressed only to the
 * named sender, not to the whole topic.
 */
package com.obtazo.curry.status.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.endpoint.frame.Destination;

import java.util.HashSet;
import java.util.Set;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public class ReadedMessageStatus implements IChatStatus {
	
	private final String readedMessageId;
	private final String readedMessageSender;
	private final int count;


	/**
	 * JsonCreator lets Jackson fill the final fields through this constructor, since the class has
	 * no setters.
	 */
	@JsonCreator
	public ReadedMessageStatus(@JsonProperty("readedMessageId") String readedMessageId,
							   @JsonProperty("readedMessageSender") String readedMessageSender,
							   @JsonProperty("count") int count) {
		this.readedMessageId = readedMessageId;
		this.readedMessageSender = readedMessageSender;
		this.count = count;
	}

	@JsonProperty
	public int getCount() {
		return count;
	}

	@Override
	public Destination createDestination(String topic) {
		// A one-element recipient set holding just the sender; a null sender would be added as
		// null.
		Set<String> only = new HashSet<String>();
		only.add(this.readedMessageSender);
		return new Destination(topic, only);
	}

	@JsonProperty
	public String getReadedMessageId() {
		return readedMessageId;
	}
	
	@JsonProperty
	public String getReadedMessageSender() {
		return readedMessageSender;
	}
	

	@Override
	public boolean isHidden() {
		return true;
	}
}

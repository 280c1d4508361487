/*
 * Reports that a user is not a member of a chat group, keeping the topic and the uid. The
 * exception is tagged for Jackson and marked with LogAsWarn, and Jackson rebuilds it through the
 * two-argument constructor.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.obtazo.curry.rpc.LogAsWarn;

@JsonTypeInfo(use = Id.NAME)
@LogAsWarn
public class NotChatGroupMemberException extends DomainException{

	private static final long serialVersionUID = -9721111111134L;
	private final String topic;
	private final String uid;

	/**
	 * Both JSON properties, "topic" and "uid", map to arguments here. A missing property leaves
	 * that field null.
	 */
	@JsonCreator
	public NotChatGroupMemberException(@JsonProperty("topic") String topic, @JsonProperty("uid") String uid) {
		this.topic = topic;
		this.uid = uid;
	}

	@Override
	public String getI18nKey() {
		return "not_chat_group_member";
	}

	@JsonProperty
	public String getTopic() {
		return this.topic;
	}

	@JsonProperty
	public String getUid() {
		return this.uid;
	}
}

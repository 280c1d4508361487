/*
 * Reports that a user is not the owner of a chat group, keeping the topic and the uid. The
 * exception is tagged for Jackson and marked with LogAsWarn, and it has the same shape as
 * NotChatGroupMemberException.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.obtazo.curry.rpc.LogAsWarn;

@JsonTypeInfo(use = Id.NAME)
@LogAsWarn
public class NotChatGroupOwnerException extends DomainException {

	private static final long serialVersionUID = 1153397392919548934L;
	private final String topic;
	private final String uid;

	/**
	 * Jackson fills both fields from "topic" and "uid"; if either property is absent, that field
	 * is left null.
	 */
	@JsonCreator
	public NotChatGroupOwnerException(@JsonProperty("topic") String topic, @JsonProperty("uid") String uid) {
		this.topic = topic;
		this.uid = uid;
	}

	@Override
	public String getI18nKey() {
		return "not_chat_group_owner";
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

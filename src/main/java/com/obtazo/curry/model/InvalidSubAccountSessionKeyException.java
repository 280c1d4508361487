/*
 * Reports a sub-account session key that was rejected and keeps the key, tagged for Jackson and
 * marked with LogAsWarn. It adds no equality methods of its own.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.obtazo.curry.rpc.LogAsWarn;

@JsonTypeInfo(use = Id.NAME)
@LogAsWarn
public final class InvalidSubAccountSessionKeyException extends DomainException {

	private static final long serialVersionUID = -4869524637591428576L;

	private final String sessionKey;

	@JsonCreator
	public InvalidSubAccountSessionKeyException(@JsonProperty("sessionKey") String sessionKey) {
		this.sessionKey = sessionKey;
	}

	@Override
	public String getI18nKey() {
		return "invalid_sub_account_session_key";
	}

	/**
	 * Because of this annotation the session key is written into the encoded JSON.
	 */
	@JsonProperty
	public String getSessionKey() {
		return sessionKey;
	}

}

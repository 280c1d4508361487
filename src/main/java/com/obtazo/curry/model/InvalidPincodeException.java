/*
 * Reports a rejected pincode and keeps it, tagged for Jackson and marked with LogAsWarn. It
 * overrides no equality or string methods, so it uses those it inherits.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.obtazo.curry.rpc.LogAsWarn;

@JsonTypeInfo(use = Id.NAME)
@LogAsWarn
public final class InvalidPincodeException extends DomainException {

	/**
	 * This value matches InvalidPhoneNumberException's. Java checks it per class, so the match has
	 * no effect.
	 */
	private static final long serialVersionUID = 4715648092831764916L;

	private final String pincode;

	@JsonCreator
	public InvalidPincodeException(@JsonProperty("pincode") String pincode) {
		this.pincode = pincode;
	}

	@Override
	public String getI18nKey() {
		return "invalid_pincode";
	}

	@JsonProperty
	public String getPincode() {
		return pincode;
	}
}

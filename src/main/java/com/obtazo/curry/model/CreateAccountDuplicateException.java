/*
 * Carries the phone number and pincode from an account creation that ran into a duplicate, and
 * round-trips both through Jackson under matching property names. Value equality and hashing use
 * only these two fields, so two instances with the same pair compare equal whatever their stack
 * traces.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class CreateAccountDuplicateException extends DomainException {
	private static final long serialVersionUID = -1123389323426101185L;

	private final String rawPhoneNumber;
	private final String pincode;

	@JsonCreator
	public CreateAccountDuplicateException(
			@JsonProperty("rawPhoneNumber") String rawPhoneNumber,
			@JsonProperty("pincode") String pincode) {
		super();
		this.rawPhoneNumber = rawPhoneNumber;
		this.pincode = pincode;
	}

	/**
	 * Requires exactly the same class, then compares pincode and phone number; a null field equals
	 * only another null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CreateAccountDuplicateException other = (CreateAccountDuplicateException) obj;
		if (pincode == null) {
			if (other.pincode != null) {
				return false;
			}
		} else if (!pincode.equals(other.pincode)) {
			return false;
		}
		if (rawPhoneNumber == null) {
			if (other.rawPhoneNumber != null) {
				return false;
			}
		} else if (!rawPhoneNumber.equals(other.rawPhoneNumber)) {
			return false;
		}
		return true;
	}

	public String getI18nKey() {
		return "account_duplicate";
	}

	@JsonProperty
	public String getPincode() {
		return pincode;
	}

	@JsonProperty
	public String getRawPhoneNumber() {
		return rawPhoneNumber;
	}

	@Override
	public int hashCode() {
		// For pincode "1" (hash 49) and a null phone number, the steps give 31*1+49 = 80, then
		// 31*80+0 = 2480. With both fields null the result is 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pincode == null) ? 0 : pincode.hashCode());
		result = prime * result + ((rawPhoneNumber == null) ? 0 : rawPhoneNumber.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "CreateAccountDuplicateException [rawPhoneNumber=" + rawPhoneNumber + ", pincode=" + pincode + "]";
	}

}

/*
 * Reports a number rejected for SMS use and keeps the input string. The exception is tagged for
 * Jackson and marked with LogAsWarn. Equality, hashing and toString depend only on that string.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.obtazo.curry.rpc.LogAsWarn;

@JsonTypeInfo(use = Id.NAME)
@LogAsWarn
public final class InvalidSmsNumberException extends DomainException {

	private static final long serialVersionUID = 4793186361718586868L;

	private final String rawPhoneNumber;

	@JsonCreator
	public InvalidSmsNumberException(@JsonProperty("rawPhoneNumber") String rawPhoneNumber) {
		this.rawPhoneNumber = rawPhoneNumber;
	}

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
		InvalidSmsNumberException other = (InvalidSmsNumberException) obj;
		// A null number equals only another null number. Otherwise String.equals decides.
		if (rawPhoneNumber == null) {
			if (other.rawPhoneNumber != null) {
				return false;
			}
		} else if (!rawPhoneNumber.equals(other.rawPhoneNumber)) {
			return false;
		}
		return true;
	}

	@Override
	public String getI18nKey() {
		return "invalid_sms_number";
	}

	@JsonProperty
	public String getRawPhoneNumber() {
		return rawPhoneNumber;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Starting from 1, a null gives 31 and a non-null gives 31 plus the string hash.
		result = prime * result + ((rawPhoneNumber == null) ? 0 : rawPhoneNumber.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "InvalidSmsNumberException [rawPhoneNumber=" + rawPhoneNumber + "]";
	}

}

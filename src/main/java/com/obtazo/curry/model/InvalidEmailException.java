/*
 * Reports a rejected email address and keeps the address. The exception is tagged for Jackson and
 * marked with LogAsWarn. Its equality and hash depend only on the email string.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.obtazo.curry.rpc.LogAsWarn;

@JsonTypeInfo(use = Id.NAME)
@LogAsWarn
public final class InvalidEmailException extends DomainException {

	private static final long serialVersionUID = 7156480928318764916L;

	private final String email;

	/**
	 * Jackson maps the JSON property "email" to this argument, matching the name the getter
	 * writes.
	 */
	@JsonCreator
	public InvalidEmailException(@JsonProperty("email") String email) {
		this.email = email;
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
		InvalidEmailException other = (InvalidEmailException) obj;
		// Two instances with null email are equal. A null email never equals a non-null one.
		if (email == null) {
			if (other.email != null) {
				return false;
			}
		} else if (!email.equals(other.email)) {
			return false;
		}
		return true;
	}

	@Override
	public String getI18nKey() {
		return "invalid_email";
	}

	@JsonProperty
	public String getEmail() {
		return email;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null email hashes to 31.
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "InvalidEmailException [email=" + email + "]";
	}


}

/*
 * Carries the fbuid of a sign-up that ran into an existing account and shares the
 * "account_duplicate" key. Equality, hashing and the text form all depend on that single id.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public final class CreateAccountWithFacebookDuplicateException extends DomainException {
	private static final long serialVersionUID = -1077518572080484934L;

	private final String fbuid;

	@JsonCreator
	public CreateAccountWithFacebookDuplicateException(
			@JsonProperty("fbuid") String fbuid) {
		super();
		this.fbuid = fbuid;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match; after that, the ids must both be null or be equal
		// strings.
		if (getClass() != obj.getClass()) {
			return false;
		}
		CreateAccountWithFacebookDuplicateException other = (CreateAccountWithFacebookDuplicateException) obj;
		if (fbuid == null) {
			if (other.fbuid != null) {
				return false;
			}
		} else if (!fbuid.equals(other.fbuid)) {
			return false;
		}
		return true;
	}

	@JsonProperty
	public String getFbuid() {
		return fbuid;
	}

	public String getI18nKey() {
		return "account_duplicate";
	}

	@Override
	public int hashCode() {
		// The result is 31 plus the id's hash, or 31 when the id is null, which matches how equals
		// treats null ids.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fbuid == null) ? 0 : fbuid.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "CreateAccountWithFacebookDuplicateException [fbuid=" + fbuid + "]";
	}


}

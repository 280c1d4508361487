/*
 * Reports an unusable curryga id and keeps that id. The exception is tagged for Jackson and marked
 * with LogAsWarn. equals, hashCode and toString all work on the single currygaId field.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.obtazo.curry.rpc.LogAsWarn;

@JsonTypeInfo(use = Id.NAME)
@LogAsWarn
public final class InvalidCurrygaIdException extends DomainException {

	private static final long serialVersionUID = -996719L;
	private final String currygaId;

	/**
	 * On decode, Jackson fills currygaId from the JSON property of the same name, which the
	 * annotated getter also writes.
	 */
	@JsonCreator
	public InvalidCurrygaIdException(@JsonProperty("currygaId") String currygaId) {
		this.currygaId = currygaId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The class is final, so this getClass check gives the same result an instanceof check
		// would.
		if (getClass() != obj.getClass()) {
			return false;
		}
		InvalidCurrygaIdException other = (InvalidCurrygaIdException) obj;
		if (currygaId == null) {
			if (other.currygaId != null) {
				return false;
			}
		} else if (!currygaId.equals(other.currygaId)) {
			return false;
		}
		return true;
	}

	@Override
	public String getI18nKey() {
		return "invalid_pal_plus_id";
	}

	@JsonProperty
	public String getCurrygaId() {
		return currygaId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((currygaId == null) ? 0 : currygaId.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// For the id abc this yields InvalidCurrygaIdException{currygaId='abc'}. A null id prints
		// as currygaId='null'.
		return "InvalidCurrygaIdException{" + "currygaId='" + currygaId + '\'' + '}';
	}


}

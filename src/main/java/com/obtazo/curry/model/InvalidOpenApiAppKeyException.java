/*
 * Reports an open API app key that was rejected. It has no fields, so all instances are equal and
 * share a fixed hash code.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

@JsonTypeInfo(use = Id.NAME)
public class InvalidOpenApiAppKeyException extends DomainException {

	private static final long serialVersionUID = 3572245536067481878L;

	@JsonCreator
	public InvalidOpenApiAppKeyException() {
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof InvalidOpenApiAppKeyException)) {
			return false;
		}
		return true;
	}

	@Override
	public String getI18nKey() {
		// This key is the same one InvalidOpenApiAppSignatureException returns, so both errors map
		// to one message.
		return "error_open_api";
	}

	@Override
	public int hashCode() {
		// Any constant works here, because every instance is equal to every other.
		return -9433123;
	}

	@Override
	public String toString() {
		return "InvalidOpenApiAppKeyException []";
	}

}

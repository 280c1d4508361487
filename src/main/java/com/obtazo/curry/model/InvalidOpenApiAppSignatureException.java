/*
 * Reports an open API app signature that was rejected. It has no fields, so all instances are
 * equal under instanceof and share one constant hash.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

@JsonTypeInfo(use = Id.NAME)
public class InvalidOpenApiAppSignatureException extends DomainException {

	private static final long serialVersionUID = -4971032354335744155L;

	@JsonCreator
	public InvalidOpenApiAppSignatureException() {
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof InvalidOpenApiAppSignatureException)) {
			return false;
		}
		return true;
	}

	@Override
	public String getI18nKey() {
		// This key is shared with InvalidOpenApiAppKeyException; the two classes differ only in
		// type, not in message key.
		return "error_open_api";
	}

	@Override
	public int hashCode() {
		// InAppPurchaseUnreachableException uses the same constant. Because the two types never
		// compare equal, this only puts them in the same hash bucket.
		return -1234123;
	}

	@Override
	public String toString() {
		return "InvalidOpenApiAppSignatureException []";
	}

}

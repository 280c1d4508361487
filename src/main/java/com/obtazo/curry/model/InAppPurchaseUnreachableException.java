/*
 * Reports that the in-app purchase service could not be reached. It has no fields, so any two
 * instances are equal and share one fixed hash code.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

@JsonTypeInfo(use = Id.NAME)
public class InAppPurchaseUnreachableException extends DomainException {

	private static final long serialVersionUID = 4086749368033303114L;

	@JsonCreator
	public InAppPurchaseUnreachableException() {
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Uses instanceof rather than getClass, so an instance of a subclass also compares equal
		// here.
		if (!(obj instanceof InAppPurchaseUnreachableException)) {
			return false;
		}
		return true;
	}

	@Override
	public String getI18nKey() {
		return "purchase_in_app_purchase_unreachable";
	}

	@Override
	public int hashCode() {
		// A constant keeps equal objects' hashes equal, as the equals above requires.
		return -1234123;
	}

	@Override
	public String toString() {
		return "InAppPurchaseUnreachableException []";
	}

}

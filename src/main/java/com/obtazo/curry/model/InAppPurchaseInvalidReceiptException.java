/*
 * Reports a purchase receipt that failed validation and keeps the validation response text.
 * Jackson encodes it and decodes it through the annotated constructor and getter. equals, hashCode
 * and toString all depend on that single string.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

@JsonTypeInfo(use = Id.NAME)
public class InAppPurchaseInvalidReceiptException extends DomainException {

	private static final long serialVersionUID = -510873951720576577L;
	private final String response;

	/**
	 * Jackson passes the JSON property "response" to this constructor when decoding, so the
	 * property name and the getter name must stay in step.
	 */
	@JsonCreator
	public InAppPurchaseInvalidReceiptException(@JsonProperty("response") String response) {
		this.response = response;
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
		InAppPurchaseInvalidReceiptException other = (InAppPurchaseInvalidReceiptException) obj;
		if (response == null) {
			if (other.response != null) {
				return false;
			}
		} else if (!response.equals(other.response)) {
			return false;
		}
		return true;
	}

	@Override
	public String getI18nKey() {
		return "purchase_in_app_purchase_invalid_receipt";
	}

	@JsonProperty
	public String getResponse() {
		return response;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null response gives 31 * 1 + 0 = 31, so a missing response always yields hash 31.
		result = prime * result + ((response == null) ? 0 : response.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "InAppPurchaseInvalidReceiptException [response=" + response + "]";
	}

}

/*
 * Reports a failed in-app billing signature check and carries a map from purchase id to product
 * id. Jackson can write it and rebuild it: the constructor and the annotated getter share the
 * property name "productIdsByPurchaseId", and the type tag lets JacksonDomainExceptionMapper pick
 * this class when decoding. equals and hashCode look only at that map.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

import java.util.Map;

/**
 * With Id.NAME, Jackson tags the JSON with a logical type name, by default the simple class name.
 * JacksonDomainExceptionMapper.decode reads that tag back and resolves it inside this package.
 */
@JsonTypeInfo(use = Id.NAME)
public class InAppBillingSignatureException extends DomainException {

	private static final long serialVersionUID = 3160751559521309658L;
	private final Map<String, String> productIdsByPurchaseId;

	@JsonCreator
	public InAppBillingSignatureException(
			@JsonProperty("productIdsByPurchaseId") Map<String, String> productIdsByPurchaseId) {
		this.productIdsByPurchaseId = productIdsByPurchaseId;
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
		InAppBillingSignatureException other = (InAppBillingSignatureException) obj;
		// A null map equals only another null map, so an instance rebuilt from JSON that lacks the
		// property still matches one built with null.
		if (productIdsByPurchaseId == null) {
			if (other.productIdsByPurchaseId != null) {
				return false;
			}
		} else if (!productIdsByPurchaseId.equals(other.productIdsByPurchaseId)) {
			return false;
		}
		return true;
	}

	@Override
	public String getI18nKey() {
		return "pruchase_in_app_billing_signature";
	}

	@JsonProperty
	public Map<String, String> getProductIdsByPurchaseId() {
		return productIdsByPurchaseId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a null map the result is 31 * 1 + 0 = 31, so every null-map instance hashes the
		// same as any other.
		result = prime * result + ((productIdsByPurchaseId == null) ? 0 : productIdsByPurchaseId.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "InAppBillingSignatureException [productIdsByPurchaseId=" + productIdsByPurchaseId + "]";
	}

}

/*
 * Domain exception that holds a purchase id and a product id, both fixed at construction, and
 * reports the fixed translation key "purchase_duplicate". Jackson writes the two ids through the
 * annotated getters and rebuilds the exception through the annotated constructor. The same two ids
 * alone decide equals, hashCode and toString.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Tags the JSON with a type name so Jackson can choose this subclass when reading a
 * DomainException back.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class PurchaseDuplicateException extends DomainException {

	private static final long serialVersionUID = -8817119449327272617L;

	private final String purchaseId;
	
	private final String productId;

	@JsonCreator
	public PurchaseDuplicateException(@JsonProperty("purchaseId") String purchaseId, @JsonProperty("productId") String productId) {
		this.purchaseId = purchaseId;
		this.productId = productId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PurchaseDuplicateException other = (PurchaseDuplicateException) obj;
		// Null-safe: two null product ids match, while a null id against a non-null one does not.
		if (productId == null) {
			if (other.productId != null)
				return false;
		} else if (!productId.equals(other.productId))
			return false;
		if (purchaseId == null) {
			if (other.purchaseId != null)
				return false;
		} else if (!purchaseId.equals(other.purchaseId))
			return false;
		return true;
	}

	@Override
	public String getI18nKey() {
		return "purchase_duplicate";
	}

	@JsonProperty
	public String getProductId() {
		return productId;
	}

	@JsonProperty
	public String getPurchaseId() {
		return purchaseId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((productId == null) ? 0 : productId.hashCode());
		result = prime * result + ((purchaseId == null) ? 0 : purchaseId.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "PurchaseDuplicateException [purchaseId=" + purchaseId + ", productId=" + productId + "]";
	}

}

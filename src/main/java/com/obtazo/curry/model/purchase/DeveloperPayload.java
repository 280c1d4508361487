/*
 * States what a purchase is for: a ProductType and an optional receiver uid. Jackson reads and
 * writes this through the annotated constructor and the getters. equals and hashCode compare both
 * fields, and two nulls count as equal.
 */
package com.obtazo.curry.model.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * Travels JSON-encoded as the developer payload of a Google Play purchase. receiverUid may be
 * null.
 */
public class DeveloperPayload implements IDataTransferObject {

	private static final long serialVersionUID = -3496526541510932809L;

	/**
	 * Jackson maps productType by enum constant name, and ProductType has STICKER as its only
	 * constant.
	 */
	private final ProductType productType;
	private final String receiverUid;

	@JsonCreator
	public DeveloperPayload(@JsonProperty("productType") ProductType productType, @JsonProperty("receiverUid") String receiverUid) {
		this.productType = productType;
		this.receiverUid = receiverUid;
	}

	public ProductType getProductType() {
		return productType;
	}

	public String getReceiverUid() {
		return receiverUid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DeveloperPayload that = (DeveloperPayload) o;

		// For an enum, equals is identity, so this compares the same constant.
		if (productType != null ? !productType.equals(that.productType) : that.productType != null) return false;
		if (receiverUid != null ? !receiverUid.equals(that.receiverUid) : that.receiverUid != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = productType != null ? productType.hashCode() : 0;
		result = 31 * result + (receiverUid != null ? receiverUid.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DeveloperPayload{" +
				"productType=" + productType +
				", receiverUid='" + receiverUid + '\'' +
				'}';
	}
}

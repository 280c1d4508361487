/*
 * Holds the outcome reported for one purchase: a SUCCESS or FAIL result type, the product and
 * order ids, and the developer payload. The payload is kept as a string rather than a
 * DeveloperPayload, so this class never parses it. Jackson fills all four fields through the
 * annotated constructor, and equals and hashCode compare every one of them.
 */
package com.obtazo.curry.model.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * The server's verdict on one Google Play purchase. developerPayload is the payload string
 * sent with the purchase.
 */
public class GooglePlayPurchaseResultDto implements IDataTransferObject {

	private static final long serialVersionUID = -624073327227308756L;

	/**
	 * Jackson reads this by constant name, so the JSON must carry SUCCESS or FAIL.
	 */
	private final ResultType resultType;
	private final String productId;
	private final String orderId;
	private final String developerPayload;

	@JsonCreator
	public GooglePlayPurchaseResultDto(@JsonProperty("resultType") ResultType resultType
			, @JsonProperty("productId") String productId
			, @JsonProperty("orderId") String orderId
			, @JsonProperty("developerPayload") String developerPayload) {
		this.resultType = resultType;
		this.productId = productId;
		this.orderId = orderId;
		this.developerPayload = developerPayload;
	}

	public ResultType getResultType() {
		return resultType;
	}

	public String getProductId() {
		return productId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		GooglePlayPurchaseResultDto that = (GooglePlayPurchaseResultDto) o;

		// For enum constants, equals is identity, so two results match only on the same ResultType
		// constant.
		if (resultType != null ? !resultType.equals(that.resultType) : that.resultType != null) return false;
		if (productId != null ? !productId.equals(that.productId) : that.productId != null) return false;
		if (orderId != null ? !orderId.equals(that.orderId) : that.orderId != null) return false;
		if (developerPayload != null ? !developerPayload.equals(that.developerPayload) : that.developerPayload != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// An enum's hashCode is its identity hash, so this combined value can change between runs
		// of the program. It stays stable only within one run.
		int result = resultType != null ? resultType.hashCode() : 0;
		result = 31 * result + (productId != null ? productId.hashCode() : 0);
		result = 31 * result + (orderId != null ? orderId.hashCode() : 0);
		result = 31 * result + (developerPayload != null ? developerPayload.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "GooglePlayPurchaseResultDto{" +
				"resultType=" + resultType +
				", productId='" + productId + '\'' +
				", orderId='" + orderId + '\'' +
				", developerPayload='" + developerPayload + '\'' +
				'}';
	}
}

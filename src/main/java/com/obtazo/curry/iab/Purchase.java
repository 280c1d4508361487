/*
 * Parses one purchase JSON from the billing service into final fields in the constructor and keeps
 * the raw JSON and its signature unchanged beside them, so getOriginalJson and getSignature return
 * exactly the received text. Inventory files each Purchase under getSku.
 */
package com.obtazo.curry.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase: the signed purchase data JSON as the billing service returns it, and
 * its signature.
 */
public class Purchase {
	private final String itemType;
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;
	private final String originalJson;
	private final String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		// Throws JSONException when the text is not a JSON object; the opt getters below then
		// never throw, and give an empty string or 0 for a missing key.
		JSONObject o = new JSONObject(originalJson);
		this.orderId = o.optString("orderId");
		this.packageName = o.optString("packageName");
		this.sku = o.optString("productId");
		this.purchaseState = o.optInt("purchaseState");
		this.developerPayload = o.optString("developerPayload");
		// A missing token key falls back to purchaseToken, and to an empty string if both are
		// absent.
		this.token = o.optString("token", o.optString("purchaseToken"));
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	/** 0 = purchased, 1 = canceled, 2 = refunded. */
	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}

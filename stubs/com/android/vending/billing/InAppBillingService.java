/*
 * Stand-in for Google Play's billing service (the Play Store's side of IInAppBillingService, billing
 * API v3), which can't be reached here. It answers unpaid: nobody owns anything, and a purchase
 * request answers BILLING_RESPONSE_RESULT_USER_CANCELED. Only a test can make it answer paid, through
 * the package-private switch "paid" (a test helper in this package sets it on the service it binds):
 * then a purchase request succeeds at once, as if the user had paid on Google's purchase screen
 * (PurchaseActivity hands back its result), and the item is owned until it is consumed.
 * Purchases are signed (SHA1withRSA) with a key made on this machine for this service, or with the
 * key a test gives it through the package-private signingKey (the test then knows its public half).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String BUY_INTENT = "BUY_INTENT";
	static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/** Set by tests only: whether the user pays for what the app asks to buy. */
	boolean paid;

	private static final class OwnedPurchase {
		final String type;
		final String sku;
		final String token;
		final String data;
		final String signature;

		OwnedPurchase(String type, String sku, String token, String data, String signature) {
			this.type = type;
			this.sku = sku;
			this.token = token;
			this.data = data;
			this.signature = signature;
		}
	}

	private final SecureRandom random = new SecureRandom();
	/** By purchase token, in purchase order. */
	private final Map<String, OwnedPurchase> owned = new LinkedHashMap<String, OwnedPurchase>();
	/** Given by tests only; made at the first purchase when none is given. */
	KeyPair signingKey;
	private int purchaseCount;

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && isItemType(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle answer = new Bundle();
			synchronized (InAppBillingService.this) {
				if (!paid) {
					answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
				} else if (ownedSku(type, sku)) {
					answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
				} else {
					OwnedPurchase purchase = purchase(packageName, sku, type, developerPayload);
					Intent result = new Intent(InAppBillingService.this, PurchaseActivity.class);
					result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
					result.putExtra(INAPP_PURCHASE_DATA, purchase.data);
					result.putExtra(INAPP_DATA_SIGNATURE, purchase.signature);
					answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
					answer.putParcelable(BUY_INTENT, PendingIntent.getActivity(InAppBillingService.this, purchaseCount, result,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				}
			}
			return answer;
		}

		/**
		 * All owned items of type in one answer, so there is never a continuation token.
		 */
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (InAppBillingService.this) {
				for (OwnedPurchase purchase : owned.values()) {
					if (purchase.type.equals(type)) {
						skus.add(purchase.sku);
						data.add(purchase.data);
						signatures.add(purchase.signature);
					}
				}
			}
			Bundle answer = new Bundle();
			answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (InAppBillingService.this) {
				return owned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private static boolean isItemType(String type) {
		return "inapp".equals(type) || "subs".equals(type);
	}

	private boolean ownedSku(String type, String sku) {
		for (OwnedPurchase purchase : owned.values()) {
			if (purchase.type.equals(type) && purchase.sku.equals(sku)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records a paid purchase of sku: its purchase data JSON as Google Play writes it, and the
	 * signature of that JSON.
	 */
	private OwnedPurchase purchase(String packageName, String sku, String type, String developerPayload) {
		purchaseCount++;
		String token = Long.toString(random.nextLong() >>> 1, 36) + Long.toString(random.nextLong() >>> 1, 36);
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
					random.nextInt(10000), purchaseCount));
			json.put("packageName", packageName);
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", developerPayload == null ? "" : developerPayload);
			json.put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String data = json.toString();
		OwnedPurchase purchase = new OwnedPurchase(type, sku, token, data, sign(data));
		owned.put(token, purchase);
		return purchase;
	}

	private String sign(String data) {
		try {
			if (signingKey == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048, random);
				signingKey = generator.generateKeyPair();
			}
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(signingKey.getPrivate());
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

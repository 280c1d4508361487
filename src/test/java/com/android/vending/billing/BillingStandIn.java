package com.android.vending.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests: the billing stand-in (InAppBillingService) as the app binds it, answering paid or
 * unpaid and signing with a key made here, and the result its purchase screen (PurchaseActivity)
 * hands back.
 */
public final class BillingStandIn {

	private BillingStandIn() {
	}

	/**
	 * Creates the stand-in service and makes the app's bind intent (the Play Store's billing
	 * service) reach it.
	 */
	public static InAppBillingService bind(boolean paid) throws GeneralSecurityException {
		InAppBillingService service = Robolectric.setupService(InAppBillingService.class);
		service.paid = paid;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		service.signingKey = generator.generateKeyPair();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), service.onBind(bind));
		return service;
	}

	/**
	 * What PurchaseActivity returns for the last purchase the service made, or null when it made
	 * none.
	 */
	public static Intent lastPurchaseResult(InAppBillingService service) throws Exception {
		Bundle owned = IInAppBillingService.Stub.asInterface(service.onBind(new Intent()))
				.getPurchases(3, RuntimeEnvironment.getApplication().getPackageName(), "inapp", null);
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		if (data.isEmpty()) {
			return null;
		}
		return new Intent().putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_OK)
				.putExtra(InAppBillingService.INAPP_PURCHASE_DATA, data.get(data.size() - 1))
				.putExtra(InAppBillingService.INAPP_DATA_SIGNATURE, signatures.get(signatures.size() - 1));
	}

	/** The public half of the key bind gave the service to sign purchases with. */
	public static PublicKey signingKey(InAppBillingService service) {
		return service.signingKey.getPublic();
	}

	public static int resultOk() {
		return Activity.RESULT_OK;
	}
}

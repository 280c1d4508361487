/*
 * Stand-in for the Google Play billing v3 AIDL interface com.android.vending.billing.IInAppBillingService
 * (in the form the aidl tool makes of Google's IInAppBillingService.aidl, local binder only), which no
 * Maven artifact serves. The app's iab classes bind to it; InAppBillingService in this package answers it.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/**
	 * The binder side. The stand-in service runs in the app's own process, so the binder the app
	 * binds to is always this local implementation, handed out as is.
	 */
	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			return obj == null ? null : (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/** 0 (RESULT_OK) when apiVersion and the item type ("inapp", "subs") are supported. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** The answer: RESPONSE_CODE and, when 0, the PendingIntent BUY_INTENT of the purchase screen. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/**
	 * The owned items: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST,
	 * INAPP_DATA_SIGNATURE_LIST, and INAPP_CONTINUATION_TOKEN when more follow.
	 */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/** 0 when the purchase of purchaseToken was owned and is now consumed. */
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}

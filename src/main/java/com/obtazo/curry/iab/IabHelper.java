/*
 * Wraps the billing service in a small state of setupDone, disposed and the bound service. Callers
 * construct it, call startSetup and wait for an OK result, then use launchPurchaseFlow or
 * queryInventory; both throw IllegalStateException before setup completes or after dispose. A
 * purchase started by launchPurchaseFlow keeps its request code and listener until the activity
 * passes its result to handleActivityResult. That method hands one IabResult, and on success a
 * Purchase, to the listener. Purchases from both paths go through verifyPurchase, and dispose
 * unbinds and ends all use.
 */
package com.obtazo.curry.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.obtazo.curry.util.Logger;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Google Play in-app billing service, API version 3. It binds to the Play Store's
 * billing service, launches the purchase screen and reads the owned purchases. Purchases are
 * checked against base64PublicKey when one is given; without a key the check is left to the server
 * that receives the purchase data and signature.
 */
public class IabHelper {
	private static final Logger logger = Logger.getInstance(IabHelper.class);

	/**
	 * Response codes sent by the billing service itself. Only these three are named here, and
	 * getResponseDesc gives text for codes 0 to 8.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * The helper's own codes are negative and at or below this base, so they never clash with the
	 * service's codes; getResponseDesc finds their text by the distance from the base.
	 */
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * Keys of the bundles and intents exchanged with the billing service.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * The bind intent is limited to the Play Store package, so only that package's billing service
	 * is bound.
	 */
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String VENDING_PACKAGE = "com.android.vending";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Context context;
	private final String signatureBase64;
	private boolean setupDone;
	private boolean disposed;
	/**
	 * Set when the connection comes up and cleared when it drops or on dispose; it is only used
	 * after checkSetupDone.
	 */
	private IInAppBillingService service;
	private ServiceConnection serviceConn;

	/**
	 * State of the one pending purchase. A second launchPurchaseFlow overwrites it, so only the
	 * latest listener gets a result.
	 */
	private int requestCode;
	private String purchasingItemType;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is stored rather than the one passed in, so the helper holds no
		// activity.
		this.context = ctx.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	/**
	 * Binds to the billing service and checks that in-app items are supported; the listener gets
	 * the outcome on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A helper disposed while the bind was in progress reports nothing.
				if (disposed) {
					return;
				}
				if (binder == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				service = IInAppBillingService.Stub.asInterface(binder);
				try {
					// Asks whether API version 3 supports one-time in-app items; any code but OK
					// ends setup with that code.
					int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
					return;
				}
				// setupDone is set only on this path, after the support check has passed.
				setupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};
		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(VENDING_PACKAGE);
		boolean bound;
		try {
			// bindService can return false or throw SecurityException when no billing service can
			// be bound; both count as unavailable.
			bound = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		if (!bound) {
			// Clearing the connection keeps dispose from unbinding something that was never bound.
			serviceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Unbinds from the billing service; the helper can't be used afterwards. */
	public void dispose() {
		// disposed ends up true, so checkNotDisposed blocks any later startSetup,
		// launchPurchaseFlow or queryInventory, and a late onServiceConnected returns early.
		setupDone = false;
		if (serviceConn != null) {
			try {
				// unbindService throws IllegalArgumentException for a connection that is not
				// registered; the exception is logged and disposal goes on.
				context.unbindService(serviceConn);
			} catch (IllegalArgumentException e) {
				logger.warn("billing service was not bound");
			}
		}
		disposed = true;
		serviceConn = null;
		service = null;
		purchaseListener = null;
	}

	/**
	 * Starts Google Play's purchase screen for sku; its result comes back through
	 * {@link #handleActivityResult}, which calls listener. A purchase the service refuses calls
	 * listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		try {
			// The service answers with a bundle that holds a response code and, on success, the
			// pending intent of its purchase screen; extraData goes to the service as the
			// developer payload.
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The pending state is stored before the screen starts, so handleActivityResult can
			// match the result that comes back.
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			this.purchasingItemType = ITEM_TYPE_INAPP;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Handles the purchase screen's result. Returns false when requestCode is not the one of the
	 * pending purchase.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A foreign request code, or no pending purchase, leaves the result to the caller's own
		// handling.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before it is called, so a repeated result for the same request
		// returns false.
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int responseCode = getResponseCodeFromIntent(data);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		// Only RESULT_OK together with a service code of OK can carry a purchase. RESULT_OK with
		// any other code passes that code on, a cancel becomes IABHELPER_USER_CANCELLED, and
		// anything else counts as unknown.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
						"IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."),
						null);
				return true;
			}
			// A purchase that fails verification still reaches the listener, paired with the
			// failure code, so the caller can see which sku it was.
			if (!verifyPurchase(purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Reads the owned in-app purchases from the billing service (all pages). Sku details are not
	 * read: this store client keeps none, whatever querySkuDetails and moreSkus say.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		Inventory inv = new Inventory();
		String continueToken = null;
		try {
			do {
				// Each page is requested with the previous page's continuation token, null for the
				// first page; the loop ends when a page has no token.
				Bundle ownedItems = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCodeFromBundle(ownedItems);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					// Any failing page throws, and the purchases gathered from earlier pages are
					// dropped along with the Inventory.
					throw new IabException(response, "Error refreshing inventory (querying owned items).");
				}
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				if (purchaseDataList == null || signatureList == null) {
					throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
				}
				// Purchase data and signatures are paired by index: the i-th signature belongs to
				// the i-th purchase.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					// A purchase that fails verification is left out of the inventory with a
					// warning rather than thrown.
					if (verifyPurchase(purchaseData, signature)) {
						inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
					} else {
						logger.warn("purchase signature verification failed, not adding item: " + purchaseData);
					}
				}
				continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory."), e);
		} catch (JSONException e) {
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."), e);
		}
		return inv;
	}

	/** The text of a billing response code, the helper's own negative codes included. */
	public static String getResponseDesc(int code) {
		String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] iabhelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error").split("/");
		// Helper codes map by distance from the base. For example, -1003 gives index 3 and the
		// text "-1003:Purchase signature verification failed", while -2000 falls outside and
		// becomes "-2000:Unknown IAB Helper Error". Service codes index the array directly, so 5
		// gives "5:Developer Error" and -1 gives "-1:Unknown".
		if (code <= IABHELPER_ERROR_BASE) {
			int index = IABHELPER_ERROR_BASE - code;
			if (index >= 0 && index < iabhelperMsgs.length) {
				return iabhelperMsgs[index];
			}
			return code + ":Unknown IAB Helper Error";
		} else if (code < 0 || code >= iabMsgs.length) {
			return code + ":Unknown";
		}
		return iabMsgs[code];
	}

	private boolean verifyPurchase(String signedData, String signature) {
		// An empty or null key makes every purchase pass, in both handleActivityResult and
		// queryInventory.
		if (TextUtils.isEmpty(signatureBase64)) {
			return true;
		}
		try {
			// The key is base64 of an X.509-encoded RSA public key; the signature is base64 of a
			// SHA1withRSA signature over the UTF-8 bytes of the purchase data.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			logger.warn("purchase signature could not be verified: " + e);
			return false;
		}
	}

	private static int getResponseCodeFromBundle(Bundle b) {
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		// A bundle or intent without a response code is read as OK. A Long code is narrowed to
		// int, and any other type throws IllegalStateException.
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return (Integer) o;
		} else if (o instanceof Long) {
			return (int) ((Long) o).longValue();
		}
		throw new IllegalStateException("Unexpected type for bundle response code: " + o.getClass().getName());
	}

	private static int getResponseCodeFromIntent(Intent i) {
		// An intent with no extras gives a null bundle and so reads as OK, which leaves the
		// decision to the purchase data checks.
		return getResponseCodeFromBundle(i.getExtras());
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}
}

/*
 * Drives the sticker item page against the test backend. Every test signs in a fresh account
 * through signIn. The page tests then open the item through openItemPage, tap a button, and poll
 * the backend until it records ownership or a deadline passes. In the paid test, the page waits
 * until BillingStandIn holds a purchase result, the backend is told to trust the BillingStandIn
 * signing key, and the result reaches the page through a reflective onActivityResult call.
 * purchase skips the page and sends purchase data and a signature straight to purchaseManager,
 * which the replay and forgery checks use.
 */
package com.obtazo.curry.sticker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.InAppBillingService;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.InAppBillingSignatureException;
import com.obtazo.curry.model.purchase.GooglePlayPurchaseResultDto;
import com.obtazo.curry.model.purchase.ResultType;
import com.obtazo.curry.sticker.item.StickerItemActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.future.Futures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Buying a sticker item on its page goes through Google Play's billing service (the
 * stand-in) and the server's verification; an unpaid purchase gives nothing, and the server takes
 * no purchase it can't verify, nor one order twice. An item on a limited-time offer is had once.
 */
public class StickerPurchaseTest extends AppTest {

	/**
	 * Runs once before any test, so all tests share the one tab and both items: dogs is sold as
	 * product sticker.dogs at 1.99 USD, and owls is also marked as a limited-time offer.
	 */
	@BeforeClass
	public static void setUpBackend() throws Exception {
		backend.stickers().addTab("hot", "Hot");
		backend.stickers().addItem("dogs", "hot", "Dogs", "sticker.dogs", "1.99", "USD", 2);
		backend.stickers().addItem("owls", "hot", "Owls", "sticker.owls", "0.99", "USD", 2);
		backend.stickers().offerForLimitedTime("owls");
	}

	@Test
	public void paidPurchaseIsVerifiedAndOwned() throws Exception {
		String uid = signIn("buyer@example.com");
		// Bound with true here and with false in unpaidPurchaseBuysNothing, where no purchase
		// result appears. The returned service is what sold and lastPurchaseResult read.
		InAppBillingService billing = BillingStandIn.bind(true);
		Activity page = openItemPage("dogs", "sticker.dogs");

		page.findViewById(R.id.stickerItemBuyBtn).performClick();
		// Polls until the billing service holds a purchase result, which shows the click reached
		// it.
		AppRun.waitUntil(() -> sold(billing));
		Intent result = BillingStandIn.lastPurchaseResult(billing);
		// The key is trusted only once the purchase exists and before the result is delivered, so
		// the backend can check the signature that comes with this result.
		backend.stickers().trustGooglePlayKey(BillingStandIn.signingKey(billing));
		// Calls onActivityResult with request code 0, the OK result code and the purchase intent,
		// as the system would when the purchase screen closes.
		deliverResult(page, BillingStandIn.resultOk(), result);
		// Ownership is recorded asynchronously, so the loop settles the app in 100 ms steps for at
		// most 10000 ms before the assertion decides.
		long deadline = System.currentTimeMillis() + 10000;
		while (!backend.stickers().owns(uid, "dogs") && System.currentTimeMillis() < deadline) {
			AppRun.settle(100);
		}
		assertTrue(backend.stickers().owns(uid, "dogs"));

		// the same purchase again (as the lost-purchase recovery would send it): one order counts once
		GooglePlayPurchaseResultDto again = purchase(result.getStringExtra("INAPP_PURCHASE_DATA"),
				result.getStringExtra("INAPP_DATA_SIGNATURE"));
		// The data and signature are exactly those of the first purchase, so FAIL here rests only
		// on the order having been counted already.
		assertEquals(ResultType.FAIL, again.getResultType());
	}

	@Test
	public void unpaidPurchaseBuysNothing() throws Exception {
		String uid = signIn("window-shopper@example.com");
		// Bound with false, so the click is expected to leave no purchase result behind.
		InAppBillingService billing = BillingStandIn.bind(false);
		Activity page = openItemPage("dogs", "sticker.dogs");

		page.findViewById(R.id.stickerItemBuyBtn).performClick();
		// Nothing is expected to happen, so there is no condition to wait for; a fixed 1500 ms
		// settle gives the click time to reach billing before the checks.
		AppRun.settle(1500);
		assertNull(BillingStandIn.lastPurchaseResult(billing));
		assertFalse(backend.stickers().owns(uid, "dogs"));
	}

	@Test
	public void limitedTimeOfferGivesItemOnce() throws Exception {
		String uid = signIn("offer-taker@example.com");
		// Bound with false as in the unpaid test, so owning owls afterwards cannot come from a
		// store purchase.
		BillingStandIn.bind(false);
		Activity page = openItemPage("owls", "sticker.owls");

		page.findViewById(R.id.stickerItemLimitedFreeBtn).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!backend.stickers().owns(uid, "owls") && System.currentTimeMillis() < deadline) {
			AppRun.settle(100);
		}
		assertTrue(backend.stickers().owns(uid, "owls"));
		// The offer must give only its own item, not the other item of the tab.
		assertFalse(backend.stickers().owns(uid, "dogs"));
		// asked again: already owned, nothing more is given
		assertFalse(AppRun.await(Futures.async(() -> CurryManagers.purchaseManager.limitedTimeOfferSticker("sticker.owls")), 10000));
	}

	@Test
	public void serverRejectsUnverifiablePurchase() throws Exception {
		signIn("forger@example.com");
		// A purchase body written by hand for the paid product, which the billing service never
		// signed.
		String forged = "{\"orderId\":\"GPA.1\",\"productId\":\"sticker.dogs\",\"purchaseState\":0,\"developerPayload\":\"\"}";
		try {
			// A signature that does not belong to the body must raise
			// InAppBillingSignatureException out of purchase; reaching fail means the backend
			// accepted it.
			purchase(forged, "bm90IGEgc2lnbmF0dXJl");
			fail("a purchase with a wrong signature was taken");
		} catch (InAppBillingSignatureException expected) {
		}
		// no signature at all
		try {
			purchase(forged, "");
			fail("a purchase without signature was taken");
		} catch (InAppBillingSignatureException expected) {
		}
	}

	/**
	 * Grants the start permissions, registers a new account by email, loads the sticker root so
	 * the device has the shop data, and returns the uid that registration left in the prefs.
	 */
	private static String signIn(String email) throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, email);
		Application app = RuntimeEnvironment.getApplication();
		// The lambda returns null only because Futures.async needs a value; await gives up after
		// 10000 ms.
		AppRun.await(Futures.async(() -> {
			CurryManagers.stickerManager.updateStickerRoot(app);
			return null;
		}), 10000);
		return CurryManagers.pref.getUid();
	}

	/** Whether the store was asked to sell the item. */
	private static boolean sold(InAppBillingService billing) {
		try {
			// lastPurchaseResult declares exceptions, so they are rethrown as an AssertionError to
			// let sold serve as a plain boolean condition for waitUntil.
			return BillingStandIn.lastPurchaseResult(billing) != null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Builds StickerItemActivity through setup and returns it once the buy button is shown. A
	 * failure message carries the described screen, so a missing button shows what was on screen
	 * instead.
	 */
	private static Activity openItemPage(String itemCode, String productId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity page = Robolectric.buildActivity(StickerItemActivity.class,
				new StickerItemActivity.CreateIntent(app, itemCode, productId)).setup().get();
		// The button may not be laid out or shown right after setup, so layout is repeated until
		// it is.
		AppRun.layOutUntil(page, () -> page.findViewById(R.id.stickerItemBuyBtn) != null && page.findViewById(R.id.stickerItemBuyBtn).isShown());
		View buy = page.findViewById(R.id.stickerItemBuyBtn);
		assertTrue(AppRun.describe(page), buy != null && buy.isShown());
		return page;
	}

	/**
	 * Runs purchaseViaGooglePlay through Futures.async and waits up to 10000 ms. Exceptions such
	 * as InAppBillingSignatureException come out of this method, where
	 * serverRejectsUnverifiablePurchase catches them.
	 */
	private static GooglePlayPurchaseResultDto purchase(String data, String signature) throws Exception {
		List<GooglePlayPurchaseResultDto> results = AppRun.await(
				Futures.async(() -> CurryManagers.purchaseManager.purchaseViaGooglePlay(data, signature)), 10000);
		// Only the first result is read; an empty list would fail here with an index error.
		return results.get(0);
	}

	private static void deliverResult(Activity activity, int resultCode, Intent data) throws Exception {
		// onActivityResult is protected, so it is reached by reflection with setAccessible; invoke
		// still dispatches to the page's own override.
		Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		onActivityResult.setAccessible(true);
		onActivityResult.invoke(activity, 0, resultCode, data);
	}
}

/*
 * Exercises the sticker shop screens with Robolectric against the test backend. The activity tests
 * register an account, build StickerShopActivity, and read either its described screen text or the
 * intent of the next started activity. The download test also uploads thumbnails and images with
 * fileTransferManager so the item page can fetch them. It then checks the device database, the
 * stored files and the sticker panel of a conversation. itemPriceShowsFreeCurrencyOrNothing calls
 * StickerShopFragment.displayItemPrice directly on a bare TextView, with StickerItemDto values
 * built by item.
 */
package com.obtazo.curry.sticker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.FileTransferManager;
import com.obtazo.curry.chat.ChatMessageActionsTest;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.db.Dao;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.sticker.item.StickerItemActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.storage.aws.RemoteKeyPath;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker shop lists the items of the shop's tab, with their prices, and a tapped
 * item opens its page. The download button of a free item's page stores the package on the
 * device, fetches its sticker thumbnails from S3 through FileTransferAndroidService and its images
 * through the CDN; the package's tab in a conversation's sticker panel then leads to the shop.
 */
public class StickerShopTest extends AppTest {

	/**
	 * cats has no product id, price or currency, so it shows as Free, while dogs costs 1.99 USD.
	 * cats is given 3, and the download test uploads files for its stickers 1 to 3.
	 */
	@BeforeClass
	public static void setUpBackend() throws Exception {
		backend.stickers().addTab("hot", "Hot");
		backend.stickers().addItem("cats", "hot", "Cats", null, null, null, 3);
		backend.stickers().addItem("dogs", "hot", "Dogs", "sticker.dogs", "1.99", "USD", 2);
	}

	@Test
	public void shopListsItemsOfTabAndOpensTappedItem() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "shop-me@example.com");
		Application app = RuntimeEnvironment.getApplication();
		// Loads the sticker root so the shop has a tab and items to list.
		AppRun.await(com.obtazo.future.Futures.async(() -> {
			CurryManagers.stickerManager.updateStickerRoot(app);
			return null;
		}), 10000);

		Activity shop = Robolectric.buildActivity(StickerShopActivity.class, new Intent(app, StickerShopActivity.class)).setup().get();
		// Prices appear only after the list has loaded, so the wait is on the dogs price text
		// before the screen is read.
		AppRun.waitUntil(() -> AppRun.describe(shop).contains("$1.99"));
		String screen = AppRun.describe(shop);
		assertTrue(screen, screen.contains("Hot"));
		assertTrue(screen, screen.contains("Cats"));
		assertTrue(screen, screen.contains("Free"));
		assertTrue(screen, screen.contains("Dogs"));
		assertTrue(screen, screen.contains("$1.99"));

		ListView list = shop.findViewById(R.id.sticker_shop_list);
		// Taps the second row, which the assertions below expect to be dogs.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Robolectric only records the started intent; getNextStartedActivity takes it off the
		// queue, so the item page itself is never built here.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(StickerItemActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("dogs", StickerItemActivity.CreateIntent.findItemCode(next));
		assertEquals("sticker.dogs", StickerItemActivity.CreateIntent.findProductId(next));
	}

	@Test
	public void shopOpenedForStickerCodeGoesToItsItem() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "shop-code@example.com");
		Application app = RuntimeEnvironment.getApplication();
		// The shop is expected to resolve the sticker code to its package and forward there; for
		// example, cats_2 leads to item code cats.
		Robolectric.buildActivity(StickerShopActivity.class, StickerShopActivity.createIntentForStickerCode(app, "cats_2"))
				.setup().get();
		// peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity below
		// returns the same one.
		AppRun.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("cats", StickerItemActivity.CreateIntent.findItemCode(next));
	}

	@Test
	public void downloadOfFreeItemBringsItsPackageOntoTheDevice() throws Exception {
		AppRun.grantStartPermissions();
		// Two accounts are registered in turn. The first uid is kept as pal for the group chat,
		// and the second stays signed in and does the download.
		AppRun.registerByEmail(backend, "download-pal@example.com");
		String pal = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, "download-me@example.com");
		String uid = CurryManagers.pref.getUid();
		Application app = RuntimeEnvironment.getApplication();
		AppRun.await(com.obtazo.future.Futures.async(() -> {
			CurryManagers.stickerManager.updateStickerRoot(app);
			return null;
		}), 10000);
		// the sticker thumbnails in the bucket, put there with the app's own uploader
		AppServices services = new AppServices();
		// One 4x4 PNG is written to the cache and uploaded under every key, so each downloaded
		// thumbnail can be compared byte for byte with it.
		File png = new File(app.getCacheDir(), "thumbnail.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// and the one-frame images, read through the CDN, at the screen density's size
		String size = CurryUIs.getDensity(app) > 1.0f ? "-android@2x" : "-android@1x";
		for (int i = 1; i <= 3; i++) {
			for (String key : new String[] { "sticker/cats/" + i + "_thumbnail.png", "sticker/cats/sticker_cats_" + i + "_1" + size + ".png" }) {
				CurryManagers.fileTransferManager.uploadKeyPath(png, RemoteKeyPath.createDefaultRegionKeyPath(key),
						new FileTransferManager.DefaultFileTransferListener());
				// Each upload must show up in the backend's S3 before the next, so every file is
				// present before the page is opened.
				services.waitFor(() -> backend.s3().content(key) != null, "uploaded " + key);
			}
		}

		Activity shop = Robolectric.buildActivity(StickerShopActivity.class, new Intent(app, StickerShopActivity.class)).setup().get();
		ListView list = shop.findViewById(R.id.sticker_shop_list);
		AppRun.waitUntil(() -> list.getChildCount() > 0);
		// Taps the first row, which the next assertion expects to be cats.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("cats", StickerItemActivity.CreateIntent.findItemCode(next));
		Activity page = Robolectric.buildActivity(StickerItemActivity.class, next).setup().get();
		// The download button may not be shown right after setup, so layout is repeated until it
		// is.
		AppRun.layOutUntil(page, () -> page.findViewById(R.id.stickerItemDownloadBtn) != null
				&& page.findViewById(R.id.stickerItemDownloadBtn).isShown());
		View download = page.findViewById(R.id.stickerItemDownloadBtn);
		assertTrue(AppRun.describe(page), download != null && download.isShown());
		// a free item offers no buy or limited-time offer
		assertFalse(page.findViewById(R.id.stickerItemBuyBtn).isShown());
		assertFalse(page.findViewById(R.id.stickerItemLimitedFreeBtn).isShown());

		download.performClick();
		// First the backend must record the package on this user's device, then the local
		// downloading flag must clear; only after both are the local results checked.
		services.waitFor(() -> backend.stickers().packagesOnDevice(uid).contains("cats"), "package recorded on the device");
		services.waitFor(() -> !CurryManagers.stickerManager.isStickerPackageDownloading("cats"), "package download ended");
		// The package must now have a row in the local sticker table.
		assertNotNull(Dao.getInstance(app, null, null, null).stickerDao.findPackage("cats"));
		assertTrue(CurryManagers.stickerManager.isStickerPackageDownloaded("cats"));
		for (int i = 1; i <= 3; i++) {
			File thumbnail = CurryManagers.curryFileService.getExternalKeyPathFile("sticker/cats/" + i + "_thumbnail.png");
			assertTrue(thumbnail.getPath(), thumbnail.exists());
			// Equal bytes show that each stored thumbnail is the uploaded file, unchanged.
			assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(thumbnail.toPath()));
		}

		// the package's tab in a conversation's sticker panel: a tap on its shop icon opens the shop
		ChatGroup group = services.background(() -> CurryManagers.chatGroupManager.createChatGroup("pals", Collections.singletonList(pal)));
		ChattingActivity chat = ChatMessageActionsTest.openChat(services, group);
		// Opens the sticker panel, and the view tagged with the item code cats selects that
		// package's tab.
		chat.findViewById(R.id.selectEmojiBtn).performClick();
		chat.getWindow().getDecorView().findViewWithTag("cats").performClick();
		// The shop icon needs a position and size before the touch point can be computed from
		// them.
		AppRun.layOut(chat);
		View icon = chat.findViewById(R.id.stickerShopTextView);
		int[] at = new int[2];
		icon.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// DOWN then UP are sent to the decor view at the icon's centre, so the tap reaches
			// whichever view handles touches there; an icon at (100, 200) sized 40x40 is touched
			// at (120, 220).
			chat.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2, 0));
		}
		// Gives the tap 300 ms to be handled before the started activity is read.
		AppRun.settle(300);
		assertEquals(StickerShopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Ends the services used for the uploads, the chat and the waits.
		services.destroyAll();
	}

	@Test
	public void itemPriceShowsFreeCurrencyOrNothing() {
		// The default locale is fixed to US so the USD price formats as $1.99.
		Locale.setDefault(Locale.US);
		Application app = RuntimeEnvironment.getApplication();
		TextView price = new TextView(app);
		// A free item shows the word Free, whatever its price fields hold.
		StickerShopFragment.displayItemPrice(app, item(true, null, null), price);
		assertEquals("Free", price.getText().toString());
		StickerShopFragment.displayItemPrice(app, item(false, "1.99", "USD"), price);
		assertEquals("$1.99", price.getText().toString());
		assertEquals(View.VISIBLE, price.getVisibility());
		// a paid item the server sent without a price: no price shown
		StickerShopFragment.displayItemPrice(app, item(false, "", "USD"), price);
		// An empty price string hides the view instead of showing a bare currency.
		assertEquals(View.GONE, price.getVisibility());
		// a currency code Java does not know: the price as sent
		StickerShopFragment.displayItemPrice(app, item(false, "30", "XXY"), price);
		// The unknown currency leaves the price text as sent, with no symbol.
		assertEquals("30", price.getText().toString());
		// The same TextView was GONE after the previous call, so this checks that displayItemPrice
		// shows it again.
		assertFalse(price.getVisibility() == View.GONE);
	}

	/**
	 * Only the free flag, price and currency vary. A free item gets no product id, and a paid one
	 * gets sticker.pkg; every other field is fixed.
	 */
	private static StickerItemDto item(boolean free, String price, String currency) {
		return new StickerItemDto("pkg", 1, Collections.singletonList("hot"), "Pkg", "", "", "", Collections.<String>emptyList(),
				false, !free, free, false, false, null, free ? null : "sticker.pkg", null, currency, price, false, false, null,
				null, null, null, null, false, null, null);
	}
}

/*
 * Each test signs in a new account by e-mail registration and drives background tasks through
 * runTask. runTask calls runInBackground on the app's background executor and waits up to 10 s
 * while the main looper runs, rethrowing any error. Results are read back from stickerManager,
 * scheduler and pref. The sticker tab and its items are added once for the whole class, so every
 * test starts with cats and dogs on the backend.
 */
package com.obtazo.curry.sticker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.FrameLayout;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.background.BackgroundRunnable;
import com.obtazo.curry.background.PurgeStickerCacheFileTask;
import com.obtazo.curry.background.SyncStickerRootTask;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.storage.DeviceExternalStorage;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.future.Futures;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scheduled sync takes the server's new sticker root; the scheduled purge trims
 * the sticker temp files, oldest first, while the screen is off; the categories screen keeps the
 * order and the categories turned off, never all of them.
 */
public class StickerCategoriesTest extends AppTest {

	@BeforeClass
	public static void setUpBackend() throws Exception {
		// The backend lives for the whole class, so items added by one test, such as birds, stay
		// for tests that run after it.
		backend.stickers().addTab("hot", "Hot");
		backend.stickers().addItem("cats", "hot", "Cats", null, null, null, 2);
		backend.stickers().addItem("dogs", "hot", "Dogs", null, null, null, 2);
	}

	@Test
	public void syncTaskTakesNewRootFromServer() throws Exception {
		signIn("sync@example.com");
		SyncStickerRootTask task = new SyncStickerRootTask();
		runTask(task);
		assertNotNull(CurryManagers.stickerManager.getCategory("dogs"));
		assertNull(CurryManagers.stickerManager.getCategory("birds"));
		// The task's last run time is kept under its key. A positive value shows the first run was
		// recorded.
		long firstRun = CurryManagers.scheduler.getScheduleTaskLastRunTime(task.getKey());
		assertTrue(firstRun > 0);

		backend.stickers().addItem("birds", "hot", "Birds", null, null, null, 1);
		// Gives the clock time to move, so the second run's recorded time can be strictly greater
		// than the first, as checked below.
		Thread.sleep(5);
		runTask(task);
		assertNotNull(CurryManagers.stickerManager.getCategory("birds"));
		assertTrue(CurryManagers.stickerManager.listCategoriesByOrder().contains("birds"));
		assertTrue(CurryManagers.scheduler.getScheduleTaskLastRunTime(task.getKey()) > firstRun);
	}

	@Test
	public void categoriesKeepOrderAndAtLeastOneEnabled() throws Exception {
		signIn("manage@example.com");
		runTask(new SyncStickerRootTask());
		Application app = RuntimeEnvironment.getApplication();
		ManageStickerActivity screen = Robolectric.buildActivity(ManageStickerActivity.class,
				new Intent(app, ManageStickerActivity.class)).setup().get();
		List<ManageStickerAdapter.CategoryItem> items = new ArrayList<ManageStickerAdapter.CategoryItem>();
		for (String code : Arrays.asList("cats", "dogs")) {
			// Both categories come from the synced root, cats first, each with an empty sticker
			// package.
			items.add(new ManageStickerAdapter.CategoryItem(CurryManagers.stickerManager.getCategory(code),
					new StickerPackageDto(code, Collections.<StickerDto>emptyList(), code, false), true));
		}
		ManageStickerAdapter adapter = new ManageStickerAdapter(screen, items, ImageLoader.createImageLoader(screen));

		// dragged: dogs first
		adapter.move(adapter.getItem(1), 0);
		// Moving the item at index 1 to index 0 stores the order dogs, cats in pref.
		// stickerManager's list is checked only by relative position, since it may also hold
		// categories synced by other tests.
		assertEquals(Arrays.asList("dogs", "cats"), CurryManagers.pref.getSortedStickerCategories());
		List<String> order = CurryManagers.stickerManager.listCategoriesByOrder();
		assertTrue(order.toString(), order.indexOf("dogs") < order.indexOf("cats"));

		// cats turned off; dogs, the last one on, stays on
		FrameLayout parent = new FrameLayout(screen);
		// After the move, position 1 is cats, so this click turns cats off.
		adapter.getView(1, null, parent).findViewById(R.id.stickerCategoryLayout).performClick();
		assertEquals(Collections.singletonList("cats"), CurryManagers.pref.getDisabledStickerCategories());
		// Position 0 is dogs, now the only category on. Clicking it leaves the disabled list
		// unchanged.
		adapter.getView(0, null, parent).findViewById(R.id.stickerCategoryLayout).performClick();
		assertEquals(Collections.singletonList("cats"), CurryManagers.pref.getDisabledStickerCategories());
	}

	@Test
	public void purgeTaskTrimsStickerTempFilesOldestFirstOnlyWithScreenOff() throws Exception {
		signIn("purge@example.com");
		// The directory the purge task trims, judging by the assertions below.
		File temp = DeviceExternalStorage.getInstance().getFile("temp/sticker");
		temp.mkdirs();
		// The files are dated 3,000,000, 2,000,000 and 1,000,000 ms before now, which orders them
		// oldest, older, newest by last-modified time.
		long now = System.currentTimeMillis();
		// 24 MiB in all, over the 20 MiB the task allows
		File oldest = megabytes(new File(temp, "oldest.png"), 8, now - 3000000L);
		File older = megabytes(new File(temp, "older.png"), 8, now - 2000000L);
		File newest = megabytes(new File(temp, "newest.png"), 8, now - 1000000L);
		PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);

		// With the screen on, the purge removes nothing even though 24 MiB exceeds the limit.
		shadowOf(power).setIsInteractive(true);
		runTask(new PurgeStickerCacheFileTask());
		assertTrue(oldest.exists());

		shadowOf(power).setIsInteractive(false);
		runTask(new PurgeStickerCacheFileTask());
		// trimmed to under 80% of the limit, the oldest first
		assertFalse(oldest.exists());
		// Deleting the 8 MiB oldest file leaves 16 MiB, 80% of 20 MiB. The test expects that to be
		// enough, with both newer files kept.
		assertTrue(older.exists());
		assertTrue(newest.exists());
	}

	private static File megabytes(File file, int size, long lastModified) throws Exception {
		RandomAccessFile content = new RandomAccessFile(file, "rw");
		// The size is computed in long, so large sizes do not overflow int. setLength gives the
		// file its length without writing data.
		content.setLength(size * 1024L * 1024L);
		content.close();
		// Set after close, so the length change cannot overwrite the chosen time.
		file.setLastModified(lastModified);
		return file;
	}

	/**
	 * Permissions are granted before registering, as on a device that already allowed them.
	 */
	private static void signIn(String email) throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, email);
	}

	private static void runTask(BackgroundRunnable task) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The task returns nothing, so the callable returns null only to fit Futures.async.
		AppRun.await(Futures.async(() -> {
			task.runInBackground(app);
			return null;
		}), 10000);
	}
}

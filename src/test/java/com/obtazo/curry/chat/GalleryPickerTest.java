/*
 * Seeds MediaStoreStandIn with three images in two albums at times 1000, 2000 and 3000, then opens
 * GalleryActivity in single-select mode. The album grid is read through rows, the first album is
 * opened, and its first thumbnail is tapped. That tap must return the latest Camera image with
 * RESULT_OK and finish. picture writes a small file into the cache for each entry.
 */
package com.obtazo.curry.chat;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.gallery.GalleryActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app gallery lists the device's albums from MediaStore (newest album first, with
 * its picture count), opens one with its pictures newest first, and a tap in single-select mode
 * returns that picture's uri.
 */
public class GalleryPickerTest extends AppTest {

	@Test
	public void picksAPictureOfAnAlbum() throws Exception {
		AppRun.registerByEmail(backend, "gallery@example.com");
		Application app = (Application) RuntimeEnvironment.getApplication();
		MediaStoreStandIn media = MediaStoreStandIn.install();
		media.addImage("Screenshots", "shot", 1000L, picture(app, "shot.jpg"));
		media.addImage("Camera", "beach", 2000L, picture(app, "beach.jpg"));
		// sunset has the latest time, 3000, so it is expected first in the Camera album and is the
		// uri the tap must return.
		Uri sunset = media.addImage("Camera", "sunset", 3000L, picture(app, "sunset.jpg"));

		Activity gallery = Robolectric.buildActivity(GalleryActivity.class, GalleryActivity.createSingleSelectIntent(app)).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridView);
		// Two albums are expected, Camera with beach and sunset and Screenshots with shot; the
		// adapter fills asynchronously, so the test polls.
		AppRun.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Camera comes first because its newest image (3000) is newer than Screenshots' only one
		// (1000); the counts are 2 and 1.
		assertEquals(Arrays.asList("Camera 2", "Screenshots 1"), rows(grid, R.id.albumNameTextView, R.id.imageCountTextView));

		// getView builds row 0 without a recycled view; clicking it opens Camera in the same grid,
		// whose two pictures the count check then sees.
		grid.getAdapter().getView(0, null, grid).performClick();
		AppRun.settle(500);
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbnailImageView).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		assertEquals(sunset, shadowOf(gallery).getResultIntent().getData());
		assertEquals(true, gallery.isFinishing());
	}

	/**
	 * Joins each row's name and count texts with a space, building every row through getView so no
	 * layout is needed.
	 */
	private static List<String> rows(GridView grid, int nameId, int countId) {
		ListAdapter adapter = grid.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, grid);
			rows.add(((TextView) row.findViewById(nameId)).getText() + " " + ((TextView) row.findViewById(countId)).getText());
		}
		return rows;
	}

	private static File picture(Application app, String name) throws Exception {
		File file = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		}
		return file;
	}
}

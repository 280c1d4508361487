/*
 * Robolectric check that the barcode scanner library's R ids resolve, in the app's resource table,
 * to entries of the expected names, covering one layout, two ids, two integers and three colors.
 */
package com.obtazo.curry;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

	@Test
	public void handWrittenBarcodeScannerIdsMatchTheResourceTable() {
		// getResourceEntryName throws for an id absent from the table, so a missing resource fails
		// the test as an error and a misassigned one fails on the name.
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("merge_camera_preview_view_finder", res.getResourceEntryName(me.dm7.barcodescanner.core.R.layout.merge_camera_preview_view_finder));
		assertEquals("camera_preview", res.getResourceEntryName(me.dm7.barcodescanner.core.R.id.camera_preview));
		assertEquals("view_finder_view", res.getResourceEntryName(me.dm7.barcodescanner.core.R.id.view_finder_view));
		assertEquals("viewfinder_border_length", res.getResourceEntryName(me.dm7.barcodescanner.core.R.integer.viewfinder_border_length));
		assertEquals("viewfinder_border_width", res.getResourceEntryName(me.dm7.barcodescanner.core.R.integer.viewfinder_border_width));
		assertEquals("viewfinder_border", res.getResourceEntryName(me.dm7.barcodescanner.zxing.R.color.viewfinder_border));
		assertEquals("viewfinder_laser", res.getResourceEntryName(me.dm7.barcodescanner.zxing.R.color.viewfinder_laser));
		assertEquals("viewfinder_mask", res.getResourceEntryName(me.dm7.barcodescanner.zxing.R.color.viewfinder_mask));
	}
}

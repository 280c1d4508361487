/*
 * Drives a fresh install from the launcher cover to the intro screen and checks that the intro
 * closes only once its permission request is fully granted. The first test grants everything at
 * the cover and then leaves the intro with a tap. The second opens the intro directly, denies the
 * camera while a rationale is due, and shows that the next tap asks for that one permission only.
 * Each permission callback is handed a result array built by the test, after the matching grants
 * are made through AppRun.
 */
package com.obtazo.curry;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new install reaches the intro over registration; it leaves only once the storage and
 * camera permissions are granted.
 */
public class IntroActivityTest extends AppTest {

	@Test
	public void introFromLauncherLeavesOnlyWithPermissionsGranted() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity cover = Robolectric.buildActivity(CoverActivity.class, launcher).setup().get();
		// The cover asks first; the user grants everything there.
		AppRun.settle(300);
		String[] asked = shadowOf(cover).getLastRequestedPermission().requestedPermissions;
		AppRun.grantStartPermissions();
		// The grants are made before this callback, so any check the cover makes while handling it
		// finds them granted too, not just in the result array.
		cover.onRequestPermissionsResult(2, asked, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

		// The screen that follows the cover must be the intro, because no account has been
		// registered yet.
		Activity intro = AppRun.follow(cover, 5);
		assertEquals(IntroActivity.class, intro.getClass());
		// The intro fills the screen and says what to tap; a tap low on the screen leaves it.
		assertTrue(AppRun.layOut(intro).contains("Tap anywhere to start"));
		View screen = intro.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart and sharing one down time, make a single
		// tap; the y of 1200 puts it low on the screen.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, 1200, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 360, 1200, 0));
		AppRun.settle(300);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void introStaysWhileAPermissionIsDeniedWithRationale() throws Exception {
		// Built directly rather than through the cover, so nothing has been granted yet and the
		// click is what triggers the request.
		Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		intro.findViewById(R.id.introLayout).performClick();
		AppRun.settle(300);
		ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
		assertEquals(3, request.requestedPermissions.length);

		// With a rationale due for the camera, its denial is not final, so the intro stays open
		// and can ask again.
		shadowOf(intro.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				resultsDenying(request.requestedPermissions, Manifest.permission.CAMERA));
		AppRun.settle(300);
		assertFalse(intro.isFinishing());

		// The next tap asks again for the denied one only.
		intro.findViewById(R.id.introLayout).performClick();
		AppRun.settle(300);
		request = shadowOf(intro).getLastRequestedPermission();
		// Only the camera is asked for now; the two permissions granted earlier are left out.
		assertEquals(1, request.requestedPermissions.length);
		AppRun.grantStartPermissions();
		intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		AppRun.settle(300);
		assertTrue(intro.isFinishing());
	}

	/**
	 * Builds one result per permission, denying only entries equal to denied. For example, [A,
	 * CAMERA, B] with CAMERA gives [GRANTED, DENIED, GRANTED]; a null entry in permissions throws.
	 */
	private static int[] resultsDenying(String[] permissions, String denied) {
		int[] results = new int[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			results[i] = permissions[i].equals(denied) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
		}
		return results;
	}
}

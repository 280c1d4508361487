/*
 * Checks the start-up rules against a registered account. Home must open on the tab its intent
 * names, whether the intent comes from HomeActivity.CreateIntent or carries a bare extra. The
 * cover must send an account flagged as guest back to registration. The device credential must be
 * stable, and the beta check must follow the package's version name.
 */
package com.obtazo.curry;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.obtazo.curry.regist.DeviceCredential;
import com.obtazo.curry.regist.StartRegistrationActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the start-up jobs rest on: which tab home opens on, who the cover lets through, the
 * device credential, and the beta-device check.
 */
public class StartUpRulesTest extends AppTest {

	/**
	 * setup() takes Home through its whole launch, so getSelectedTab reads the tab chosen while
	 * the intent was handled.
	 */
	private static HomeActivity home(Intent intent) {
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	@Test
	public void homeOpensOnTheTabTheIntentNames() throws Exception {
		// Home needs a signed-in account, so one is registered first.
		AppRun.registerByEmail(backend, "tabs@example.com");
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(HomeActivity.HomeTab.EXPLORE,
				home(HomeActivity.CreateIntent.of(context, "test", HomeActivity.HomeTab.EXPLORE)).getSelectedTab());
		assertEquals(HomeActivity.HomeTab.BOARD_HOT_ARTICLE,
				home(HomeActivity.CreateIntent.of(context, "test", HomeActivity.HomeTab.BOARD_HOT_ARTICLE)).getSelectedTab());
		// A notification's intent names the tab under the bare extra key.
		Intent notification = Intent.makeMainActivity(new ComponentName(context, HomeActivity.class));
		// The key is written literally rather than through CreateIntent, to pin the exact extra
		// name that notification intents use.
		notification.putExtra("SELECTED_TAB", HomeActivity.HomeTab.ACTIVITIES);
		assertEquals(HomeActivity.HomeTab.ACTIVITIES, home(notification).getSelectedTab());
	}

	@Test
	public void coverLetsOnlyARegisteredNonGuestAccountHome() throws Exception {
		AppRun.grantStartPermissions();
		Application application = (Application) RuntimeEnvironment.getApplication();
		AppRun.registerByEmail(backend, "guest@example.com");
		// A guest account goes through registration again.
		application.getSharedPreferences("com.obtazo.curry.preference", Context.MODE_PRIVATE).edit()
				.putBoolean("GUEST", true).commit();
		Robolectric.buildActivity(CoverActivity.class).setup();
		AppRun.settle(300);
		assertEquals(StartRegistrationActivity.class.getName(),
				shadowOf(application).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deviceCredentialIsOneStableNonBlankId() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String id = DeviceCredential.id(context);
		// Trimming makes an id of spaces fail as well as an empty one.
		assertFalse(id.trim().isEmpty());
		// A second call must return the same id.
		assertEquals(id, DeviceCredential.id(context));
	}

	@Test
	public void betaBuildIsCaught() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(DeviceCredential.isBetaTester(context));

		// The package info is changed in place, so the next isBetaTester call reads the new
		// version name.
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		info.versionName = "2.1.0-Beta3";
		assertTrue(DeviceCredential.isBetaTester(context));
	}
}

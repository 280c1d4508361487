/*
 * Registers a user, reaches home, then broadcasts the two chat login errors and confirms each
 * resulting dialog. Need-update must open the download URL and finish home. Need-reinstall must
 * open the uninstall screen, set the delete-account preference and stop the chat service. A later
 * plain launch of the cover must then offer only the uninstall. The steps share one shadow
 * application, whose start queue is cleared before each check.
 */
package com.obtazo.curry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.client.home.CurryDownloadUrl;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A login error from the chat endpoint, broadcast as the chat service does, makes the
 * screen on top force an update or a reinstall; after a reinstall was asked for, the cover offers
 * nothing else.
 */
public class ForcedReinstallTest extends AppTest {

	private static Activity launchHome() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Follows the chain of activities the cover starts, up to 5 steps, to reach home.
		return AppRun.follow(Robolectric.buildActivity(CoverActivity.class, launcher).setup().get(), 5);
	}

	private static void loginError(CurryErrorEvent event) throws Exception {
		// The event travels in the same extra the chat service uses, so the screen on top reacts
		// as it would to a real error.
		Intent intent = new Intent(CurryErrorEvent.ACTION_NAME);
		intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", event);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		AppRun.settle(300);
		// The top screen shows a dialog for the error; its positive button confirms the forced
		// action.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle(300);
	}

	@Test
	public void loginErrorsForceUpdateOrReinstall() throws Exception {
		AppRun.grantStartPermissions();
		AppRun.registerByEmail(backend, "reinstall@example.com");
		ShadowApplication application = shadowOf((Application) RuntimeEnvironment.getApplication());

		Activity home = launchHome();
		// Clearing the start queue makes the next started activity the one the error caused.
		application.clearNextStartedActivities();
		loginError(CurryErrorEvent.LOGIN_ERROR_NEED_UPDATE);
		Intent download = application.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(CurryDownloadUrl.LOGIN_ERROR.getBitlyUrl(), download.getDataString());
		assertTrue(home.isFinishing());

		launchHome();
		application.clearNextStartedActivities();
		// Home was reached again by the launch above, so this error is handled by a fresh screen.
		loginError(CurryErrorEvent.LOGIN_ERROR_NEED_REINSTALL);
		Intent uninstall = application.getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.obtazo.curry", uninstall.getDataString());
		assertTrue(CurryManagers.pref.isEnterDeleteAccount());
		boolean chatStopped = false;
		// Drains every stop record, because other services may have been stopped before the chat
		// service.
		for (Intent stopped = application.getNextStoppedService(); stopped != null; stopped = application.getNextStoppedService()) {
			chatStopped |= ChattingAndroidService.class.getName().equals(stopped.getComponent().getClassName());
		}
		assertTrue(chatStopped);

		// The next launch offers only the reinstall.
		application.clearNextStartedActivities();
		// A plain intent, unlike the launcher launches above; the cover must still see the pending
		// reinstall.
		Activity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		AppRun.settle(300);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog delivers the click through the main looper.
		AppRun.settle(300);
		assertEquals(Intent.ACTION_DELETE, application.getNextStartedActivity().getAction());
		assertTrue(cover.isFinishing());
	}
}

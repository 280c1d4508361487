/*
 * Launches CoverActivity twice with the launcher intent. The first time there is no account, and
 * registration must start while the chat service is stopped. After registering by email, the
 * second launch must start home and the chat service and finish the cover. The helpers scan the
 * shadow application's records of started and stopped services.
 */
package com.obtazo.curry;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.regist.StartRegistrationActivity;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's cover sends a new install to registration and a registered user home.
 */
public class CoverActivityTest extends AppTest {

	/**
	 * setup drives the activity through create, start and resume; settle then lets posted work run
	 * before the caller inspects what was started.
	 */
	private static Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity cover = Robolectric.buildActivity(CoverActivity.class, launcher).setup().get();
		AppRun.settle(300);
		return cover;
	}

	private static boolean started(ShadowApplication application, Class<?> service) {
		// The started-service list is not consumed, so it also sees services started by an earlier
		// launch in the same test.
		for (Intent intent : application.getAllStartedServices()) {
			if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static boolean stopped(ShadowApplication application, Class<?> service) {
		// getNextStoppedService removes entries as it goes, so this loop consumes the stop records
		// up to the match, or all of them when nothing matches.
		for (Intent intent = application.getNextStoppedService(); intent != null; intent = application.getNextStoppedService()) {
			if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void newInstallGoesToRegistrationAndRegisteredUserGoesHome() throws Exception {
		AppRun.grantStartPermissions();
		ShadowApplication application = shadowOf((Application) RuntimeEnvironment.getApplication());

		launch();
		// getNextStartedActivity takes the oldest start not yet taken from the queue.
		assertEquals(StartRegistrationActivity.class.getName(),
				application.getNextStartedActivity().getComponent().getClassName());
		assertTrue(stopped(application, ChattingAndroidService.class));

		AppRun.registerByEmail(backend, "cover@example.com");
		Activity cover = launch();
		// The registration start was already taken off the queue above, so this reads the second
		// launch's start.
		assertEquals(HomeActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
		assertTrue(started(application, ChattingAndroidService.class));
		assertTrue(cover.isFinishing());
	}
}

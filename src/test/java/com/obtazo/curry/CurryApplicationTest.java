package com.obtazo.curry;

import com.obtazo.curry.start.AppRun;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;

import static org.junit.Assert.assertNotNull;

/**
 * Job 1: the process start builds the app's services, and what it builds reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CurryApplication.class)
public class CurryApplicationTest {

	private static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppRun.startBackend();
	}

	@AfterClass
	public static void stopBackend() throws Exception {
		backend.stop();
	}

	@Before
	public void device() {
		AppRun.withoutPlayServices();
	}

	@Test
	public void startBuildsServicesThatReachTheBackend() throws Exception {
		assertNotNull(CurryManagers.scheduler);
		assertNotNull(CurryManagers.chattingManager);

		// The RPC client, the account service and the registration daemon that onCreate joined
		// carry a call to the backend, which then "mails" a PIN.
		AppRun.await(CurryManagers.registrationDaemon.prepareEmailValidation("boot@example.com"), 10000);
		assertNotNull(backend.accounts().mailedPincode("boot@example.com"));
	}
}

package com.obtazo.curry;

import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/**
 * Job 1: the process start builds the app's services, and what it builds reaches the backend.
 */
public class CurryApplicationTest extends AppTest {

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

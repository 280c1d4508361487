package com.obtazo.curry.start;

import com.obtazo.curry.CurryApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;

/**
 * The base of the tests that run the app: CurryApplication in Robolectric against the stand-in
 * backend, started once a test class, on a device without Google Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CurryApplication.class)
public abstract class AppTest {

	protected static Backend backend;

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
}

package com.obtazo.curry.start;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The base of the tests that run the app: CurryApplication in Robolectric against the stand-in
 * backend, started once a test class (its S3 replacement too, as the bucket and the CDN in front of
 * it, through the app's curry.s3.endpoint and curry.cdn.host settings), on a device without Google
 * Play services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static final String S3_ENDPOINT_PROPERTY = "curry.s3.endpoint";
	private static final String CDN_HOST_PROPERTY = "curry.cdn.host";

	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppRun.startBackend();
		System.setProperty(S3_ENDPOINT_PROPERTY, backend.s3Endpoint());
		System.setProperty(CDN_HOST_PROPERTY, backend.cdnHost());
	}

	@AfterClass
	public static void stopBackend() throws Exception {
		System.clearProperty(S3_ENDPOINT_PROPERTY);
		System.clearProperty(CDN_HOST_PROPERTY);
		backend.stop();
	}

	@Before
	public void device() {
		AppRun.withoutPlayServices();
	}
}

/*
 * These tests run uploads, downloads and deletes through the app's FileTransferManager, each with
 * a Reported listener, and check the results against the S3 contents the backend holds. runUntil
 * acts as the system would: it takes each intent started for FileTransferAndroidService, creates
 * one service instance on the first intent, and passes every intent to onStartCommand with a
 * rising start id. Between rounds it idles the main looper, until the listener reports an end. The
 * service instance lives across the transfers of one test and is destroyed after it.
 */
package com.obtazo.curry.android.service;

import android.app.Application;
import android.content.Intent;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppTest;
import com.obtazo.curry.storage.InternalLocalKeyPath;
import com.obtazo.curry.storage.aws.DataTransferProgressListener.ErrorCode;
import com.obtazo.curry.storage.aws.RemoteKeyPath;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FileTransferManager hands uploads, downloads and deletes to FileTransferAndroidService,
 * which moves the files to and from the S3 stand-in with the STS keys of
 * /awsSecurityService/getSessionCredentials and reports progress through its ResultReceiver.
 */
public class FileTransferTest extends AppTest {

	/**
	 * This is null until the first transfer intent, then reused for every later intent in the same
	 * test.
	 */
	private ServiceController<FileTransferAndroidService> service;
	/**
	 * Counts onStartCommand calls in this test: 1 for the first intent, 2 for the next, and so on.
	 */
	private int startId;

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	/** What one transfer reported to its listener. */
	private static final class Reported implements FileTransferManager.FileTransferListener {
		/**
		 * The list and volatile fields are thread-safe because runUntil polls them on the test
		 * thread, while callbacks may be set from whatever thread the service reports on.
		 */
		final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
		volatile boolean complete;
		volatile ErrorCode failed;

		@Override
		public void onProgress(int percent) {
			progress.add(percent);
		}

		@Override
		public void onFailed(ErrorCode errorCode) {
			failed = errorCode;
		}

		@Override
		public void onComplete() {
			complete = true;
		}

		/**
		 * True once a transfer either completed or failed. A transfer that never reports stays
		 * false, so runUntil times out.
		 */
		boolean ended() {
			return complete || failed != null;
		}
	}

	/** Hands the intents the app started to the service, as the system would, until condition holds. */
	private void runUntil(BooleanSupplier condition) throws Exception {
		Application application = (Application) RuntimeEnvironment.getApplication();
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// After 20 s without the condition, the test fails.
			assertTrue("transfer not done", System.currentTimeMillis() < deadline);
			Intent intent;
			while ((intent = shadowOf(application).getNextStartedService()) != null) {
				// Intents for other services are discarded, since getNextStartedService has
				// already removed them.
				if (FileTransferAndroidService.class.getName().equals(intent.getComponent().getClassName())) {
					if (service == null) {
						service = Robolectric.buildService(FileTransferAndroidService.class, intent).create();
					}
					service.get().onStartCommand(intent, 0, ++startId);
				}
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private static File randomFile(String name, int length) throws Exception {
		byte[] bytes = new byte[length];
		// Seeding with the length makes the bytes repeatable: the same length always gives the
		// same content.
		new Random(length).nextBytes(bytes);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	@Test
	public void uploadsToS3AndDownloadsItBackWithProgress() throws Exception {
		AppRun.registerByEmail(backend, "media@example.com");
		// 300 KB, which is large enough for the download to report progress more than once.
		File clip = randomFile("clip.bin", 300 * 1024);
		RemoteKeyPath key = RemoteKeyPath.createDefaultRegionKeyPath("media/clip.bin");

		Reported upload = new Reported();
		CurryManagers.fileTransferManager.uploadKeyPath(clip, key, upload);
		runUntil(upload::ended);
		assertTrue(upload.complete);
		assertArrayEquals(Files.readAllBytes(clip.toPath()), backend.s3().content("media/clip.bin"));
		// The first progress report of the upload is 0.
		assertEquals(Integer.valueOf(0), upload.progress.get(0));

		Reported download = new Reported();
		InternalLocalKeyPath local = new InternalLocalKeyPath("downloads/clip.bin");
		CurryManagers.fileTransferManager.downloadKeyPath(key, local, download);
		runUntil(download::ended);
		assertTrue(download.complete);
		assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(local.toFile(CurryManagers.curryFileService).toPath()));
		// At least two progress reports, each one no lower than the one before.
		assertTrue(download.progress.size() > 1);
		for (int i = 1; i < download.progress.size(); i++) {
			assertTrue(download.progress.get(i) >= download.progress.get(i - 1));
		}
	}

	@Test
	public void aSecondUploadOfAKeyStillInTransferIsRefused() throws Exception {
		AppRun.registerByEmail(backend, "twice@example.com");
		RemoteKeyPath key = RemoteKeyPath.createDefaultRegionKeyPath("media/twice.bin");
		Reported first = new Reported();
		Reported second = new Reported();
		CurryManagers.fileTransferManager.uploadKeyPath(randomFile("twice.bin", 200 * 1024), key, first);
		// A second, 1 KB upload to the same key is queued while the 200 KB one is still pending.
		CurryManagers.fileTransferManager.uploadKeyPath(randomFile("other.bin", 1024), key, second);
		runUntil(first::ended);
		assertTrue(first.complete);
		// S3 holds the first file's 200 * 1024 bytes, and the second listener has heard nothing.
		assertEquals(200 * 1024, backend.s3().content("media/twice.bin").length);
		assertFalse(second.ended());
	}

	@Test
	public void anUploadThatFailedForWantOfKeysCanBeSentAgain() throws Exception {
		AppRun.registerByEmail(backend, "nokeys@example.com");
		RemoteKeyPath key = RemoteKeyPath.createDefaultRegionKeyPath("media/again.bin");
		File file = randomFile("again.bin", 1024);
		AtomicBoolean failed = new AtomicBoolean();
		// The URL prefix is saved and pointed at port 1 on loopback so the credentials call fails.
		// The finally block restores it even if the wait times out.
		String urlPrefix = System.getProperty(Backend.URL_PREFIX_PROPERTY);
		// the STS keys can't be fetched
		System.setProperty(Backend.URL_PREFIX_PROPERTY, "http://127.0.0.1:1/rpc-api");
		try {
			CurryManagers.fileTransferManager.uploadKeyPath(file, key, new FileTransferManager.DefaultFileTransferListener() {
				@Override
				public void onFailed(ErrorCode errorCode) {
					failed.set(true);
				}
			});
			runUntil(failed::get);
		} finally {
			System.setProperty(Backend.URL_PREFIX_PROPERTY, urlPrefix);
		}
		Reported again = new Reported();
		// With the prefix restored, the same file and key upload, so the earlier failure did not
		// leave the key blocked.
		CurryManagers.fileTransferManager.uploadKeyPath(file, key, again);
		runUntil(again::ended);
		assertTrue(again.complete);
		assertEquals(1024, backend.s3().content("media/again.bin").length);
	}

	@Test
	public void discardDeletesTheObjectAndAMissingKeyFailsItsDownload() throws Exception {
		AppRun.registerByEmail(backend, "discard@example.com");
		RemoteKeyPath key = RemoteKeyPath.createDefaultRegionKeyPath("media/gone.bin");
		Reported upload = new Reported();
		CurryManagers.fileTransferManager.uploadKeyPath(randomFile("gone.bin", 1024), key, upload);
		runUntil(upload::ended);
		assertTrue(backend.s3().content("media/gone.bin") != null);

		Reported discard = new Reported();
		// Discard reports through the same listener interface and removes the object from S3.
		CurryManagers.fileTransferManager.discard(key, discard);
		runUntil(discard::ended);
		assertTrue(discard.complete);
		assertNull(backend.s3().content("media/gone.bin"));

		Reported download = new Reported();
		InternalLocalKeyPath local = new InternalLocalKeyPath("downloads/gone.bin");
		CurryManagers.fileTransferManager.downloadKeyPath(key, local, download);
		runUntil(download::ended);
		// Downloading the deleted key fails with NO_SUCH_KEY and leaves no local file behind.
		assertEquals(ErrorCode.NO_SUCH_KEY, download.failed);
		assertFalse(local.toFile(CurryManagers.curryFileService).exists());
	}
}

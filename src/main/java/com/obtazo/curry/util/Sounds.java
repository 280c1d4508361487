package com.obtazo.curry.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.RingtoneMediaScannerClient;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Sounds {

	private static final Logger logger = Logger.getInstance(Sounds.class);

	private static final String RINGTONE_FILE_NAME = "curry_notification.mp3";

	/**
	 * Copies the app's notification sound into the shared Notifications folder, once, and has the
	 * media scanner index it. The scan callback makes it the app's notification sound when the
	 * user has not picked one. Failures (no external storage, no permission) are only logged.
	 */
	public static void copyRingtones(Context context) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
		File target = new File(dir, RINGTONE_FILE_NAME);
		if (Files.exists(target)) {
			return;
		}
		InputStream input = null;
		try {
			input = context.getResources().openRawResource(R.raw.curry_notification);
			FileUtils.copyInputStreamToFile(input, target);
			new RingtoneMediaScannerClient(context.getApplicationContext()).startScan(target.getAbsolutePath());
		} catch (IOException e) {
			logger.warn("copy ringtone failed:" + e);
		} finally {
			IOUtils.closeQuietly(input);
		}
	}

	/**
	 * The sound the user saved in settings, else the system default notification sound.
	 */
	public static Uri findNotificationSound(Context context) {
		String saved = CurryManagers.pref.getNotificationSound();
		if (saved != null) {
			return Uri.parse(saved);
		}
		return Settings.System.DEFAULT_NOTIFICATION_URI;
	}
}

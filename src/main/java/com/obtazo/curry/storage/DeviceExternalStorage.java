/*
 * Roots the app's external files at a curry-ext folder on the device's external storage and
 * resolves relative paths under it, creating parent folders on demand. One shared instance is
 * created lazily through the synchronized getInstance.
 */
package com.obtazo.curry.storage;

import android.os.Environment;

import java.io.File;

public class DeviceExternalStorage {

	private static final String APP_DIR = "curry-ext";
	private final File appDir;

	public static DeviceExternalStorage instance;
	
	public static synchronized DeviceExternalStorage getInstance() {
		if(instance==null) {
			instance = new DeviceExternalStorage();
		}
		return instance;
	}
	
	/**
	 * mkdir, not mkdirs, so the folder is created only when the external storage root already
	 * exists.
	 */
	private DeviceExternalStorage() {
		File extDir = Environment.getExternalStorageDirectory();
		appDir = new File(extDir, APP_DIR);
		if (!appDir.exists()) {
			appDir.mkdir();
		}
	}

	/**
	 * A leading separator still resolves under appDir, so /data/u1/x.dump becomes
	 * curry-ext/data/u1/x.dump.
	 */
	public File getFile(String relativePath) {
		File file = new File(appDir, relativePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	public boolean isMediaMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
}

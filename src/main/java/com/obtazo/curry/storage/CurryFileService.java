/*
 * Maps app-relative key paths to real files and performs the common file operations on them:
 * copying from resources, files, content URIs or byte arrays, and creating, deleting, sizing and
 * checking existence. Each LocalKeyPath resolves itself by calling back into toFile(this), which
 * lands in getExternalKeyPathFile under the external app folder or getInternalKeyPathFile under
 * the internal files directory. It also builds temp and per-user backup paths on external storage.
 * setupFoldersAndPlaceNoMediaFile must run before isUnderScannableLocalKeyPath or
 * triggerMediaScannerIfRequired can find a match, because it fills the scannable folder list they
 * read.
 */
package com.obtazo.curry.storage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Optional;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class CurryFileService {
	private static final String CAMERA_TEMP_JPG = "camera_temp.jpg";
	private static final String TEMP_FOLDER = "temp";
	private static final String DATA_FOLDER = "data";

	private static String getSuffixByLocale(Locale currentLocale) {
		String mSuffix = "";
		final String ZH_CN = "_zh_CN";
		final String ZH_TW = "_zh_TW";
		final String JA_JP = "_ja_JP";// Japanese
		String[] localeIn = currentLocale.toString().split("_");// locale
		if (localeIn != null && localeIn.length != 0
				&& localeIn.length >= 2) {
			if (localeIn[0].equalsIgnoreCase("zh")) {
				if (localeIn[1].equalsIgnoreCase("CN")) {// simply Chinese
					mSuffix = ZH_CN;
				} else {
					mSuffix = ZH_TW;
				}
			} else if (localeIn[0].equalsIgnoreCase("ja")) {// Japanese
				mSuffix = JA_JP;
			}
		}

		return mSuffix;
	}

	Logger logger = Logger.getInstance();
	private final Context context;
	private final DeviceExternalStorage deviceExternalStorage;
	/**
	 * Captured once at construction; every internal key path resolves relative to this folder.
	 */
	private final File internalDataDirectory;

	public CurryFileService(Context context,
			DeviceExternalStorage deviceExternalStorage) {
		this.context = context;
		this.deviceExternalStorage = deviceExternalStorage;
		this.internalDataDirectory = context.getFilesDir();
	}

	/**
	 * Looks the name up among drawables of this app's package; getIdentifier gives 0 when nothing
	 * matches, and that id is passed on unchanged.
	 */
	public void copyDrawableResourceToLocal(String resourceName,
			LocalKeyPath toLocalKeyPath) throws IOException {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier(resourceName, "drawable",
				context.getPackageName());

		copyDrawableResourceToLocal(resourceId, toLocalKeyPath);
	}

	/**
	 * Decodes the resource into a bitmap and re-encodes it as PNG at the key path's file, so the
	 * stored copy is PNG whatever format the resource had.
	 */
	public void copyDrawableResourceToLocal(int resourceId,
			LocalKeyPath localKeyPath) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				resourceId);
		ImageUtils.compressBitmapTo(Bitmap.CompressFormat.PNG, bitmap,
				localKeyPath.toFile(this));
	}

	/**
	 * Passing false gives the copy the time of copying as its modification time, not the source's.
	 */
	public void copyFileToLocalKeyPath(File input, LocalKeyPath output)
			throws IOException {
		FileUtils.copyFile(input, output.toFile(this), false);
	}

	public void copyLocalKeyPathToLocalKeyPath(LocalKeyPath input,
			LocalKeyPath output) throws IOException {
		FileUtils.copyFile(input.toFile(this), output.toFile(this), false);
	}

	/**
	 * Returns true only once the whole stream has been copied; an IOException from opening either
	 * stream or from copying is logged and yields false. Both streams are closed in finally
	 * blocks, the output first.
	 */
	public boolean copyUriToLocalKeyPath(Uri uri, LocalKeyPath localKeyPath) {
		boolean flag = false;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			File destFile = localKeyPath.toFile(this);
			FileOutputStream out = new FileOutputStream(destFile);
			try {
				// Transfer bytes from in to out
				IOUtils.copy(in, out);
				flag = true;
			} finally {
				IOUtils.closeQuietly(out);
			}
		} catch (IOException e) {
			logger.error("copy uri to file failed", e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return flag;
	}

	public void writeToLocalKeyPath(byte[] data, LocalKeyPath localKeyPath)
			throws IOException {
		FileUtils.writeByteArrayToFile(localKeyPath.toFile(this), data);
	}

	/**
	 * Creates missing parent folders and an empty file only when Files.exists reports the file
	 * absent; an existing file is returned untouched, not truncated.
	 */
	public File createFile(File file) throws IOException {
		if (!Files.exists(file)) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		return file;
	}

	public File createFile(LocalKeyPath localKeyPath) throws IOException {
		File file = localKeyPath.toFile(this);
		return this.createFile(file);
	}

	public void delete(LocalKeyPath localKeyPath) {
		FileUtils.deleteQuietly(localKeyPath.toFile(this));
	}

	public File getExternalKeyPathFile(ExternalLocalKeyPath localKeyPath) {
		String name = localKeyPath.getKeyPath();
		return this.getExternalKeyPathFile(name);
	}

	/**
	 * Resolves under the external app folder through DeviceExternalStorage.getFile, which also
	 * creates the parent folders.
	 */
	public File getExternalKeyPathFile(String localKeyPath) {
		return deviceExternalStorage.getFile(localKeyPath);
	}

	public File getInternalKeyPathFile(InternalLocalKeyPath localKeyPath) {
		String name = localKeyPath.getKeyPath();
		return this.getInternalKeyPathFile(name);
	}

	/**
	 * Creates any missing parent folders as a side effect, so a caller can write to the returned
	 * file at once.
	 */
	public File getInternalKeyPathFile(String localKeyPath) {
		File file = new File(this.internalDataDirectory, localKeyPath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	public File getKeyPathFile(LocalKeyPath localKeyPath) {
		return localKeyPath.toFile(this);
	}

	/**
	 * File.length gives 0 for a missing file, so a size of 0 does not prove an empty file exists.
	 */
	public long getKeyPathFileSize(LocalKeyPath localKeyPath) {
		File file = getKeyPathFile(localKeyPath);
		return file.length();
	}

	private Optional<String> getRawContent(String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			return Optional.of(IOUtils.toString(in));
		} catch (IOException e) {
			logger.error("getRawContent read from asset failed", e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return Optional.absent();
	}

	/**
	 * The name is the date as year_month_day plus a .dump suffix, formatted with Locale.US so the
	 * digits stay ASCII, placed under data/<uid>/ in the external app folder. Two backups on the
	 * same day share one path. listAllBackups reads this folder back by the dump extension.
	 */
	public File getSqliteBackupFile(String uid, Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd'.dump'",
				Locale.US);
		String fileName = dateFormat.format(date);
		String fullPath = File.separator + DATA_FOLDER + File.separator + uid
				+ File.separator + fileName;
		return deviceExternalStorage.getFile(fullPath);
	}

	/**
	 * The name is fixed, so every call returns the same file and a new capture replaces the
	 * previous one.
	 */
	public File getTempCameraPhoto() {
		return getTempFile(CAMERA_TEMP_JPG);
	}

	/**
	 * A random UUID name with no extension gives a distinct path in the temp folder; the file
	 * itself is not created.
	 */
	public File getTempFile() {
		return getTempFile(UUID.randomUUID().toString());
	}

	public File getTempFile(String fileName) {
		return new File(getTempFolder(), fileName);
	}

	/**
	 * mkdirs is needed because getFile only creates the parent of temp, not temp itself.
	 */
	public File getTempFolder() {
		File tempFolder = deviceExternalStorage.getFile(TEMP_FOLDER);
		tempFolder.mkdirs();
		return tempFolder;
	}

	public File getTempSubFolder(String subFolder) {
		File subTempFolder = new File(getTempFolder(), subFolder);
		subTempFolder.mkdirs();
		return subTempFolder;
	}

	/**
	 * Stops at the first missing file; an empty list gives true.
	 */
	public boolean isAllLocalKeyPathFileExist(List<LocalKeyPath> localKeyPaths) {
		for (LocalKeyPath localKeyPath : localKeyPaths) {
			File localFile = localKeyPath.toFile(this);
			if (!localFile.exists()) {
				return false;
			}
		}
		return true;
	}

	public boolean isLocalKeyPathFileExist(LocalKeyPath localKeyPath) {
		return isAllLocalKeyPathFileExist(Arrays.asList(localKeyPath));
	}

	/**
	 * Matches only when the file's direct parent is one of the scannable folders, comparing
	 * absolute paths as strings. File drops the trailing slash of entries like chat_picture/, so
	 * chat_picture/a.jpg matches while chat_picture/thumb/a.jpg does not. Until
	 * setupFoldersAndPlaceNoMediaFile runs the list is empty and every file is reported as not
	 * scannable.
	 */
	public boolean isUnderScannableLocalKeyPath(File file) {
		for (LocalKeyPath localFolderKeyPath : scannableLocalKeyPath) {
			File localFolder = localFolderKeyPath.toFile(this);
			if (StringUtils.equals(localFolder.getAbsolutePath(),
					file.getParentFile().getAbsolutePath())) {
				logger.debug("can scan file:" + file.getAbsolutePath());
				return true;
			}
		}
		logger.debug("can not scan file:" + file.getAbsolutePath());
		return false;
	}

	/**
	 * Lists only direct children of data/<ownerUid> with the dump extension; a missing folder
	 * gives an empty list rather than an error.
	 */
	public Collection<File> listAllBackups(String ownerUid) {
		File listFolder = deviceExternalStorage.getFile(File.separator
				+ DATA_FOLDER + File.separator + ownerUid);
		if (listFolder.exists() && listFolder.isDirectory()) {
			return FileUtils.listFiles(listFolder, new String[] { "dump" },
					false);
		} else {
			return new ArrayList<File>();
		}

	}

	/**
	 * Filled by setupFoldersAndPlaceNoMediaFile and read by isUnderScannableLocalKeyPath; each
	 * setup call appends the same four entries again.
	 */
	final List<LocalKeyPath> scannableLocalKeyPath = new ArrayList<LocalKeyPath>();

	/**
	 * Creates each listed external folder and places an empty .nomedia file in it, which tells the
	 * Android media scanner to skip that folder. A .nomedia in the app root is then deleted, since
	 * it would hide every subfolder, including the scannable ones registered at the end.
	 */
	public void setupFoldersAndPlaceNoMediaFile() {
		List<LocalKeyPath> localKeyPaths = new ArrayList<LocalKeyPath>();
		localKeyPaths.add(new ExternalLocalKeyPath("chat_paint/"));
		localKeyPaths.add(new ExternalLocalKeyPath("chat_audio/thumb/"));
		localKeyPaths.add(new ExternalLocalKeyPath("chat_picture/thumb"));
		localKeyPaths.add(new ExternalLocalKeyPath("chat_video/thumb"));
		localKeyPaths.add(new ExternalLocalKeyPath("chat_voice/"));

		localKeyPaths.add(new ExternalLocalKeyPath("temp/"));
		localKeyPaths.add(new ExternalLocalKeyPath("chat_map/"));
		localKeyPaths.add(new ExternalLocalKeyPath("chat_group/"));
		localKeyPaths.add(new ExternalLocalKeyPath("wallpaper/"));
		localKeyPaths.add(new ExternalLocalKeyPath("sticker/"));
		localKeyPaths.add(new ExternalLocalKeyPath("fb_icon/"));
		localKeyPaths.add(new ExternalLocalKeyPath("twitter_icon/"));

		for (LocalKeyPath localKeyPath : localKeyPaths) {
			File folder = localKeyPath.toFile(this);
			folder.mkdirs();
			File nomedia = new File(folder, ".nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {

				}
			}
		}

		ExternalLocalKeyPath systemNoMedia = new ExternalLocalKeyPath(
				".nomedia");
		delete(systemNoMedia);

		scannableLocalKeyPath
				.add(new ExternalLocalKeyPath("chat_picture/"));
		scannableLocalKeyPath.add(new ExternalLocalKeyPath("chat_video/"));
		scannableLocalKeyPath.add(new ExternalLocalKeyPath("chat_audio/"));
		scannableLocalKeyPath
				.add(new ExternalLocalKeyPath("forum_preserve/"));
	}

	/**
	 * Asks the system media scanner to index the file only when its parent is a registered
	 * scannable folder; other files are left alone.
	 */
	public void triggerMediaScannerIfRequired(File file) {
		boolean isUnderScannableLocalKeyPath = CurryManagers.curryFileService
				.isUnderScannableLocalKeyPath(file);
		if (isUnderScannableLocalKeyPath) {
			MediaScannerConnection.scanFile(context,
					new String[] { file.getAbsolutePath() }, null, null);
		}
	}
}

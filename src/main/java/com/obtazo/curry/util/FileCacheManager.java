/*
 * Keeps the app's media and cache folders on external storage within limits by deleting the oldest
 * files first, ordered by last-modified time. Media folders are capped by file count, one folder
 * per media type; a chosen directory is capped by total bytes. Both paths list visible files
 * through commons-io and order them with sortedByLastModified. The last trim time is stored in
 * preferences so needToTrimTempDir can limit trims to one per week.
 */
package com.obtazo.curry.util;

import android.content.Context;
import android.util.Pair;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.android.service.MediaType;
import com.obtazo.curry.storage.DeviceExternalStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.OrFileFilter;
import org.apache.commons.lang3.StringUtils;

public class FileCacheManager {
	public static final String SHARED_TEMP_DIR = "temp";
	/**
	 * 5 MiB, that is 5,242,880 bytes.
	 */
	private static final long MAX_SIZE_OF_TEMP_DIR = 5 * 1024 * 1024;
	private static final Logger logger = Logger.getInstance(FileCacheManager.class);
	private static final RemoteAccessLog fileLogger = RemoteAccessLog.RemoteAccessLogFactory.getLogger();
	/**
	 * Hidden files are left out of every count, size and deletion.
	 */
	private static final IOFileFilter fileFilter = HiddenFileFilter.VISIBLE;

	/**
	 * File-count caps per media type; removeMediaFiles(Context) goes through these entries, and a
	 * type missing here is never pruned.
	 */
	private static final Map<MediaType, Integer> maxNumberOfFiles =  new HashMap<>();
	static {
		maxNumberOfFiles.put(MediaType.VOICE, 1000);
		maxNumberOfFiles.put(MediaType.PICTURE, 1000);
		maxNumberOfFiles.put(MediaType.PAINT, 500);
		maxNumberOfFiles.put(MediaType.VIDEO, 500);
		maxNumberOfFiles.put(MediaType.MAP, 500);

	}
	/**
	 * 604,800,000 ms, which still fits in an int.
	 */
	private static final int INTERVAL_TRIM_TEMP = 1000 * 60 * 60 * 24 * 7;//7 day

	/**
	 * Deletes oldest files first until at least bytesDeleted have gone; for example, files of 3, 4
	 * and 5 MB with a target of 6 MB lose the 3 and 4 MB files, and the loop stops at 7 MB.
	 */
	private static void cleanDir(File dir, long bytesDeleted) {
		List<Pair<File, Long>> files = sortedByLastModified(FileUtils.iterateFiles(dir, fileFilter, getDirFilter()));

		long deletedBytes = 0;
		for (Pair<File, Long> file : files) {
			deletedBytes += file.first.length();
			file.first.delete();
			if (deletedBytes >= bytesDeleted) {
				break;
			}
		}
	}

	/**
	 * Used as the directory filter: every subdirectory is searched except those named default or
	 * the current uid; with a blank uid, only default is skipped. It is rebuilt on each call
	 * because the uid can change.
	 */
	private static IOFileFilter getDirFilter() {
		List<IOFileFilter> dirFilter = new ArrayList<IOFileFilter>();
		dirFilter.add(new NameFileFilter("default"));
		String uid = CurryManagers.pref.getUid();
		if(!StringUtils.isBlank(uid)) {
			dirFilter.add(new NameFileFilter(uid));
		}
		return new NotFileFilter(new OrFileFilter(dirFilter));
	}

	/**
	 * Uses the same filters as cleanDir, so the files measured are the files that trimming can
	 * delete.
	 */
	private static long getDirSize(File dir) {
		long dirSize = 0;
		Iterator<File> itr = FileUtils.iterateFiles(dir, fileFilter, getDirFilter());
		while (itr.hasNext()) {
			File file = itr.next();
			dirSize += file.length();
		}
		return dirSize;
	}

	public static boolean needToTrimTempDir() {
		// True once more than seven days have passed since the last recorded trim or purge.
		return System.currentTimeMillis() - CurryManagers.pref.getLastTrimTempCacheTime() > INTERVAL_TRIM_TEMP;
	}

	/**
	 * Removes the directory itself together with its contents; the time is saved only if the
	 * delete did not throw.
	 */
	public static void purgeTempDir() throws IOException {
		File dir = DeviceExternalStorage.getInstance().getFile(SHARED_TEMP_DIR);
		FileUtils.deleteDirectory(dir);
		CurryManagers.pref.saveLastTrimTempCacheTime();
	}

	public static void removeMediaFiles(Context context) {
		boolean removed = false;
		for (Map.Entry<MediaType, Integer> entry : maxNumberOfFiles.entrySet()) {
			// With |= every folder is still processed, and a single gallery rescan follows if any
			// folder lost files.
			removed |= removeMediaFiles(context, entry.getKey(), entry.getValue());
		}
		if (removed) {
			CurryManagers.broadcastManager.broadcastScanGallery();
		}
	}

	public static boolean removeMediaFiles(Context context, MediaType mediaType, int maximumNumber) {
		boolean removed = false;
		File dir = DeviceExternalStorage.getInstance().getFile(mediaType.getLocalPreserveFolder());
		if (Files.exists(dir)) {
			// A null directory filter makes commons-io list only top-level files, so subfolders
			// are never counted or pruned.
			List<Pair<File, Long>> files = sortedByLastModified(FileUtils.iterateFiles(dir, fileFilter, null));

			int before = files.size();
			fileLogger.debug(mediaType + " before:" + before, "FileCacheManager.removeMediaFiles");

			// remove old files
			if (files.size() > maximumNumber) {
				// Keeps the newest maximumNumber files: 1,200 files with a cap of 1,000 delete the
				// 200 oldest.
				files = files.subList(0, files.size() - maximumNumber);

				int count = 0;
				for (Pair<File, Long> file : files) {
					FileUtils.deleteQuietly(file.first);
					count++;
				}
				fileLogger.debug(mediaType + " after:" + (before - count), "FileCacheManager.removeMediaFiles");

				removed = true;
			}
		}
		return removed;
	}

	private static List<Pair<File, Long>> sortedByLastModified(Iterator<File> itr) {
		List<Pair<File, Long>> files = new ArrayList<Pair<File, Long>>();
		while (itr.hasNext()) {
			File file = itr.next();
			files.add(new Pair<>(file, file.lastModified()));
		}

		// Ascending by timestamp, so the oldest file comes first.
		Collections.sort(files, new Comparator<Pair<File, Long>>() {
			@Override
			public int compare(Pair<File, Long> f1, Pair<File, Long> f2) {
				return Long.valueOf(f1.second).compareTo(f2.second);
			}
		});

		return files;
	}

	private static void trim(String dirPath, long maxDirSize) {
		File dir = DeviceExternalStorage.getInstance().getFile(dirPath);
		// A missing directory is created (one level only) and nothing is trimmed on this call.
		if (!Files.exists(dir)) {
			dir.mkdir();
		} else {
			long current = getDirSize(dir);
			logger.debug("before :" + dir.getAbsolutePath() + " " + current);
			if (current > maxDirSize) {
				// Trims to 80% of the cap instead of exactly to it, so the next trim is not needed
				// right away: cap 5 MB with 6 MB used gives a 1 MB buffer and 2 MB to delete,
				// leaving about 4 MB.
				long minimumBuffer = (long)(maxDirSize*0.2);
				long deleteSize = current -maxDirSize+minimumBuffer;
				cleanDir(dir, deleteSize);
				logger.debug("after :" + dir.getAbsolutePath() + " " + getDirSize(dir));
			}
		}
	}

	public static void trimTempDir(String tempDirPath, long maxSize) {
		trim(tempDirPath, maxSize);
		// The time is saved even when nothing was over the limit, so the next trim waits another
		// week.
		CurryManagers.pref.saveLastTrimTempCacheTime();
	}

	/**
	 * Static methods only; the class cannot be instantiated.
	 */
	private FileCacheManager() {
	}

}

package com.obtazo.curry.chat;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands files to the system media scanner, so galleries list them.
 */
public class MediaScannerHelper {

	public static void scanMediaFile(Context context, File file, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, new String[] { mimeType }, null);
	}
}

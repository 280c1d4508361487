package com.obtazo.curry.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;

/**
 * Reads a GIF and keeps its first frame as a bitmap; the platform decoder does the decoding.
 */
public class GifDecoder {

	public static final int STATUS_OK = 0;

	/**
	 * The data could not be decoded as an image.
	 */
	public static final int STATUS_FORMAT_ERROR = 1;

	/**
	 * There was no stream to read.
	 */
	public static final int STATUS_OPEN_ERROR = 2;

	private Bitmap bitmap;

	/**
	 * Reads the whole stream and closes it. Returns one of the STATUS constants; getBitmap is null
	 * unless it is STATUS_OK.
	 */
	public int read(InputStream inputStream) {
		bitmap = null;
		if (inputStream == null) {
			return STATUS_OPEN_ERROR;
		}
		try {
			bitmap = BitmapFactory.decodeStream(inputStream);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		return bitmap != null ? STATUS_OK : STATUS_FORMAT_ERROR;
	}

	/**
	 * The first frame, or null.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
}

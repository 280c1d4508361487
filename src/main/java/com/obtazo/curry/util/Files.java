package com.obtazo.curry.util;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * File helpers; not java.nio.file.Files.
 */
public class Files {

	/**
	 * A null file counts as missing.
	 */
	public static boolean exists(File file) {
		return file != null && file.exists();
	}

	public static void writeStringToFile(File file, String data, Charset encoding, boolean append) throws IOException {
		FileUtils.writeStringToFile(file, data, encoding, append);
	}
}

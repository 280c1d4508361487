/*
 * A single null-object key path with a null key string: renaming returns the same instance and
 * toFile returns null instead of a file.
 */
package com.obtazo.curry.storage;

import java.io.File;

public class VoidLocalKeyPath extends LocalKeyPath {

	public static final VoidLocalKeyPath INSTANCE = new VoidLocalKeyPath();

	private VoidLocalKeyPath() {
		super(null);
	}

	@Override
	public String toString() {
		return "VoidLocalKeyPath";
	}

	@Override
	public LocalKeyPath replaceBaseName(String baseName) {
		return this;
	}

	@Override
	public File toFile(CurryFileService curryFileService) {
		return null;
	}

}

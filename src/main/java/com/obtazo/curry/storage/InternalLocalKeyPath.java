/*
 * Key path resolved relative to the app's internal files directory through
 * CurryFileService.getInternalKeyPathFile.
 */
package com.obtazo.curry.storage;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class InternalLocalKeyPath extends LocalKeyPath {

	public InternalLocalKeyPath(String keyPath) {
		super(keyPath);
	}

	@Override
	public String toString() {
		return "InternalLocalKeyPath:" + this.getKeyPath();
	}

	@Override
	public InternalLocalKeyPath replaceBaseName(String baseName) {
		String oldKeyPath = this.getKeyPath();
		String extension = FilenameUtils.getExtension(oldKeyPath);
		String fullPath = FilenameUtils.getFullPath(oldKeyPath);
		return new InternalLocalKeyPath(fullPath + baseName + "." + extension);
	}

	@Override
	public File toFile(CurryFileService curryFileService) {
		return curryFileService.getInternalKeyPathFile(this);
	}

}

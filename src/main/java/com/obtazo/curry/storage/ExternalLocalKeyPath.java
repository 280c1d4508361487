/*
 * Key path resolved under the external app folder through CurryFileService. createTempLocalKeyPath
 * prefixes temp/, the same folder getTempFolder returns.
 */
package com.obtazo.curry.storage;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class ExternalLocalKeyPath extends LocalKeyPath {

	public static ExternalLocalKeyPath createTempLocalKeyPath(String fileName) {
		return new ExternalLocalKeyPath(
				"temp/" + fileName);
	}

	public ExternalLocalKeyPath(String name) {
		super(name);
	}

	@Override
	public ExternalLocalKeyPath replaceBaseName(String baseName) {
		String oldKeyPath = this.getKeyPath();
		String extension = FilenameUtils.getExtension(oldKeyPath);
		String fullPath = FilenameUtils.getFullPath(oldKeyPath);
		return new ExternalLocalKeyPath(fullPath + baseName + "." + extension);
	}

	@Override
	public File toFile(CurryFileService curryFileService) {
		return curryFileService.getExternalKeyPathFile(this);
	}

	@Override
	public String toString() {
		return "ExternalLocalKeyPath:" + this.getKeyPath();
	}
}

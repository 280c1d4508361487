/*
 * Abstract app-relative path whose subclasses choose the storage root it resolves against in
 * toFile. Equality and hash use the concrete class and the exact key string, so
 * ExternalLocalKeyPath a.png never equals InternalLocalKeyPath a.png, and a/ differs from a even
 * when both name one folder.
 */
package com.obtazo.curry.storage;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public abstract class LocalKeyPath {
	private final String keyPath;

	public LocalKeyPath(String name) {
		this.keyPath = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocalKeyPath other = (LocalKeyPath) obj;
		if (keyPath == null) {
			if (other.keyPath != null)
				return false;
		} else if (!keyPath.equals(other.keyPath))
			return false;
		return true;
	}

	public String getBaseName() {
		return FilenameUtils.getBaseName(keyPath);
	}

	public String getKeyPath() {
		return keyPath;
	}

	@Override
	public int hashCode() {
		// A null key path hashes to 31, in step with equals treating two null paths as equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((keyPath == null) ? 0 : keyPath.hashCode());
		return result;
	}

	public abstract LocalKeyPath replaceBaseName(String baseName);

	public abstract File toFile(CurryFileService curryFileService);

}

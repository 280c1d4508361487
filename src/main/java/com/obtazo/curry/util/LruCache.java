package com.obtazo.curry.util;

/**
 * The support library LruCache under the app's name: sizes count entries unless sizeOf is
 * overridden, and entryRemoved reports evictions and replacements.
 */
public class LruCache<K, V> extends android.support.v4.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}
}

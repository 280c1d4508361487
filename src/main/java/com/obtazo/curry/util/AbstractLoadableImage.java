package com.obtazo.curry.util;

import com.obtazo.curry.util.bitmap.DiskCacheStrategy;

/**
 * Base of the LoadableImage keys. equals and hashCode go through keyEquals and keyHashCode, so
 * subclasses define cache identity there. By default an image has no disk cache, is never in a
 * loading state, shows no loading animation and clears the view until its bitmap arrives.
 */
public abstract class AbstractLoadableImage implements LoadableImage {

	public abstract boolean keyEquals(Object obj);

	public abstract int keyHashCode();

	@Override
	public final boolean equals(Object obj) {
		return keyEquals(obj);
	}

	@Override
	public final int hashCode() {
		return keyHashCode();
	}

	@Override
	public DiskCacheStrategy getDiskCacheStrategy() {
		return DiskCacheStrategy.NONE;
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public boolean clearViewIfNotYetLoaded() {
		return true;
	}

	@Override
	public boolean showLoadingAnimation() {
		return false;
	}
}

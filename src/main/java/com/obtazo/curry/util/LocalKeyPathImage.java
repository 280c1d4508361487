/*
 * Image backed by a local file found through a LocalKeyPath, decoded and scaled down toward a
 * target size in pixels. Its key combines the path and the target size, so the same file requested
 * at two sizes gives two cache entries, and predictSize reserves that size on the view before the
 * bitmap arrives.
 */
package com.obtazo.curry.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.storage.LocalKeyPath;

import java.io.File;

public class LocalKeyPathImage extends AbstractLoadableImage {

	private final LocalKeyPath localKeyPath;
	
	private final int targetWidth;
	private final int targetHeight;
	
	/**
	 * The dp sizes are converted to pixels once, using the given context's display metrics.
	 */
	public LocalKeyPathImage(Context context, LocalKeyPath localKeyPath, int widthInDp, int heightInDp) {
		this.localKeyPath = localKeyPath;
		this.targetWidth = CurryUIs.toPixel(context, widthInDp);
		this.targetHeight = CurryUIs.toPixel(context, heightInDp);
	}
	
	/**
	 * Compares the same three fields that keyHashCode hashes, keeping equality and hash
	 * consistent.
	 */
	@Override
	public boolean keyEquals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocalKeyPathImage other = (LocalKeyPathImage) obj;
		if (targetHeight != other.targetHeight)
			return false;
		if (targetWidth != other.targetWidth)
			return false;
		if (localKeyPath == null) {
			if (other.localKeyPath != null)
				return false;
		} else if (!localKeyPath.equals(other.localKeyPath))
			return false;
		return true;
	}

	@Override
	public int keyHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + targetHeight;
		result = prime * result + targetWidth;
		result = prime * result
				+ ((localKeyPath == null) ? 0 : localKeyPath.hashCode());
		return result;
	}

	@Override
	public Bitmap load(Context context) {
		final File file = localKeyPath.toFile(CurryManagers.curryFileService);
		if (!Files.exists(file)) {
			return null;
		} else {
			final Optional<Bitmap> optionalBitmap = ImageUtils.decodeAndScaleDownToBitmap(file.getAbsolutePath(), 0, targetWidth, targetHeight);
			return optionalBitmap.orNull();
		}
	}

	@Override
	public void predictSize(float density, View view) {
		view.setMinimumHeight(targetHeight);
		view.setMinimumWidth(targetWidth);
	}
}

/*
 * Provides a transparent one-pixel placeholder for a 4:3 area of a given pixel width. It reserves
 * that area on the view through minimum sizes and uses the width and derived height as its cache
 * key.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obtazo.curry.util.AbstractLoadableImage;

public class TransparentPaintDrawable extends AbstractLoadableImage{
	private final int targetWidthInPx;
	private final int targetHeightInPx;

	public TransparentPaintDrawable(int targetWidthInPx) {
		this.targetWidthInPx = targetWidthInPx;
		// Height is three quarters of the width in integer arithmetic, truncating: 1080 gives 810,
		// and 1001 gives 750.
		this.targetHeightInPx = (targetWidthInPx * 480)/640;
	}

	@Override
	public boolean keyEquals(Object obj) {
		if (this == obj)
			return true;
		// Instances match only with the same class and the same two sizes, the same fields
		// keyHashCode combines.
		if (getClass() != obj.getClass())
			return false;
		TransparentPaintDrawable other = (TransparentPaintDrawable) obj;
		if (targetHeightInPx != other.targetHeightInPx)
			return false;
		if (targetWidthInPx != other.targetWidthInPx)
			return false;
		return true;
	}

	@Override
	public int keyHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + targetHeightInPx;
		result = prime * result + targetWidthInPx;
		return result;
	}

	@Override
	public Bitmap load(Context context) {
		return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * The view gets the space while the bitmap stays 1x1; density is ignored because both sizes
	 * are already in pixels.
	 */
	@Override
	public void predictSize(float density, View view) {
		view.setMinimumHeight(targetHeightInPx);
		view.setMinimumWidth(targetWidthInPx);
	}
}

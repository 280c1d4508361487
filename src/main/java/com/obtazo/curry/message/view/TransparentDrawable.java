/*
 * Stands in for an image with a one-pixel transparent bitmap while reserving a target size on the
 * view that shows it. Its cache key is only that size, so two instances with equal width and
 * height are interchangeable.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obtazo.curry.util.AbstractLoadableImage;

public class TransparentDrawable extends AbstractLoadableImage{
	private final int targetWidth;
	private final int targetHeight;
	
	/**
	 * Scales to the full screen width and keeps the source aspect ratio: a 540x300 px source on a
	 * 1080 px wide screen gives a ratio of 0.5 and a height of 600.
	 */
	public TransparentDrawable(Context context, int widthInPixel, int heightInPixel) {
		int screenwidthPixel = context.getResources().getDisplayMetrics().widthPixels;
		float ratio = (float)widthInPixel / screenwidthPixel;
		float destHeightPixel = heightInPixel/ratio;
		targetWidth = screenwidthPixel;
		targetHeight = Math.round(destHeightPixel);
	}
	
	/**
	 * Converts dp to px with rounding; for example, 100x50 dp at density 1.5 gives 150x75 px.
	 */
	public TransparentDrawable(float density, int widthInDp,  int heightInDp) {
		targetWidth = Math.round(widthInDp * density);
		targetHeight = Math.round(heightInDp * density);
	}
	
	
	/**
	 * Equal only for the same class with the same width and height, matching keyHashCode, which
	 * mixes the same two fields.
	 */
	@Override
	public boolean keyEquals(Object obj) {
		if (this == obj)
			return true;
		if (getClass() != obj.getClass())
			return false;
		TransparentDrawable other = (TransparentDrawable) obj;
		if (targetHeight != other.targetHeight)
			return false;
		if (targetWidth != other.targetWidth)
			return false;
		return true;
	}

	@Override
	public int keyHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + targetHeight;
		result = prime * result + targetWidth;
		return result;
	}

	@Override
	public Bitmap load(Context context) {
		// A new ARGB_8888 bitmap starts fully transparent; the size the view shows comes from
		// predictSize, not from this bitmap.
		return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}
	
	@Override
	public void predictSize(float density, View view) {
		// Minimum sizes make the view keep the target space even though the bitmap is 1x1; density
		// is unused because the sizes are already in pixels.
		view.setMinimumHeight(targetHeight);
		view.setMinimumWidth(targetWidth);
	}
	
}

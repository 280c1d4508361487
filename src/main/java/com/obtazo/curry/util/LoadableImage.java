/*
 * Contract ImageLoader relies on: loading a bitmap, its disk cache key, loading state and hooks
 * for preparing the view.
 */
package com.obtazo.curry.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obtazo.curry.util.bitmap.DiskCacheStrategy;

public interface LoadableImage {
	DiskCacheStrategy getDiskCacheStrategy();
	
	boolean isLoading();

	Bitmap load(Context context);
	
	boolean clearViewIfNotYetLoaded();
	
	boolean showLoadingAnimation();
	
	void predictSize(float density, View view);
}

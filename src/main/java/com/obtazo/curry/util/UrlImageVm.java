package com.obtazo.curry.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.volley.toolbox.NetworkImageView;

/**
 * An image URL with the drawable shown while it loads, when it fails, or when there is no URL.
 */
public class UrlImageVm {

	private final String url;
	@DrawableRes
	private final int defaultResId;

	private UrlImageVm(String url, @DrawableRes int defaultResId) {
		this.url = url;
		this.defaultResId = defaultResId;
	}

	public static UrlImageVm create(String url, @DrawableRes int defaultResId) {
		return new UrlImageVm(url, defaultResId);
	}

	/**
	 * Shows only the drawable.
	 */
	public static UrlImageVm createDefault(@DrawableRes int defaultResId) {
		return new UrlImageVm(null, defaultResId);
	}

	/**
	 * Sets the default drawable first, then the URL, which replaces an earlier URL of a recycled
	 * view.
	 */
	public void render(NetworkImageView imageView) {
		imageView.setDefaultImageResId(defaultResId, ImageView.ScaleType.CENTER_CROP, CurryManagers.imageLoader);
		imageView.setImageUrl(url, CurryManagers.imageLoader);
	}

	/**
	 * The image as a bitmap fitting width x height, e.g. for a notification icon. Without a URL, or
	 * when loading fails, it is the default drawable scaled to width x height (null only if that
	 * drawable is not a bitmap). Call on the main thread.
	 */
	public IFuture<Bitmap> renderBitmap(final Context context, final int width, final int height) {
		IFuture<Bitmap> loaded = url == null ? Futures.<Bitmap>value(null) : CurryManagers.volleyEnv.imageLoaderDownload(url, width, height);
		return loaded.mapError(Exception.class, e -> (Bitmap) null)
				.map(bitmap -> bitmap != null ? bitmap : createDefaultBitmap(context, width, height));
	}

	private Bitmap createDefaultBitmap(Context context, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultResId);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}

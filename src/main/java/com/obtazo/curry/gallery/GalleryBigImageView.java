package com.obtazo.curry.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obtazo.curry.util.ImageUtils;

/**
 * The full-size picture of the gallery's detail view. setImageURI decodes the picture off the main
 * thread (scaled down like a picture message) and then tells the listener that it has loaded.
 */
public class GalleryBigImageView extends ImageView {

	public interface OnImageLoadedListener {
		void onImageLoaded();
	}

	private OnImageLoadedListener onImageLoadedListener;
	private AsyncTask<Void, Void, Bitmap> loadTask;

	public GalleryBigImageView(Context context) {
		super(context);
	}

	public GalleryBigImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Null removes the listener.
	 */
	public void setOnImageLoadedListener(OnImageLoadedListener listener) {
		this.onImageLoadedListener = listener;
	}

	@Override
	public void setImageURI(final Uri uri) {
		// A newer picture replaces one still loading.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				return ImageUtils.decodeToPictureMessageBitmap(getContext(), uri, false, 0).orNull();
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
				if (onImageLoadedListener != null) {
					onImageLoadedListener.onImageLoaded();
				}
			}
		};
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}

/*
 * Describes a bundled drawable resource as a loadable image keyed by its resource id and target
 * size in dp, so two descriptors with equal id and size count as the same image. load decodes the
 * resource and scales it to that size in pixels, and predictSize reserves the space beforehand.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.obtazo.curry.util.AbstractLoadableImage;
import com.obtazo.curry.util.CurryUIs;

public class ResourceDrawable extends AbstractLoadableImage {
	private final int resId;
	private int widthInDp;
	private int heightInDp;

	public ResourceDrawable(int resId, int widthInDp, int heightInDp) {
		this.resId = resId;
		this.widthInDp = widthInDp;
		this.heightInDp = heightInDp;
	}

	@Override
	public boolean keyEquals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ResourceDrawable that = (ResourceDrawable) o;

		if (heightInDp != that.heightInDp) {
			return false;
		}
		if (widthInDp != that.widthInDp) {
			return false;
		}
		if (resId != that.resId) {
			return false;
		}

		return true;
	}

	@Override
	public int keyHashCode() {
		// Example: resId 2, width 3, height 4 gives 31+2=33, 33*31+3=1026, 1026*31+4=31810; it
		// hashes the same three fields keyEquals compares, so equal keys hash equally.
		int result = 1;
		result = 31 * result + resId;
		result = 31 * result + widthInDp;
		result = 31 * result + heightInDp;
		return result;
	}

	@Override
	public Bitmap load(Context context) {
		int width = CurryUIs.toPixel(context, widthInDp);
		int height = CurryUIs.toPixel(context, heightInDp);
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resId), width, height, true);
	}

	@Override
	public void predictSize(float density, View targetView) {
		targetView.setMinimumHeight((int) (heightInDp * density));
		targetView.setMinimumWidth((int) (widthInDp * density));
	}
}

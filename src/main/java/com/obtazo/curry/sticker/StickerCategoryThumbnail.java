/*
 * Supplies a sticker category's thumbnail as a loadable image, decoded from a local file and
 * scaled down to 52 by 52 dp. When the file is missing, load asks the sticker manager to download
 * it, sets the loading flag and returns null, so a later load can pick the file up. Two thumbnails
 * share a cache key exactly when their categories are equal.
 */
package com.obtazo.curry.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.model.sticker.StickerCategoryDto;
import com.obtazo.curry.util.AbstractLoadableImage;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Optional;

import java.io.File;

public class StickerCategoryThumbnail extends AbstractLoadableImage {

	private final StickerCategoryDto category;
	public static final int DEFAULT_WIDTH_IN_DP = 52;
	public static final int DEFAULT_HEIGHT_IN_DP = 52;
	private boolean loading = false;

	public StickerCategoryThumbnail(StickerCategoryDto category) {
		this.category = category;

	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public boolean keyEquals(Object obj) {
		if (this == obj)
			return true;
		if (getClass() != obj.getClass())
			return false;
		StickerCategoryThumbnail other = (StickerCategoryThumbnail) obj;
		if (category == null) {
			if (other.category != null)
				return false;
		} else if (!category.equals(other.category))
			return false;
		return true;

	}

	@Override
	public int keyHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((category == null) ? 0 : category.hashCode());
		return result;
	}

	@Override
	public Bitmap load(Context context) {
		// The category's thumbnail path is resolved to a file under the external key path, and
		// that file's presence decides between decoding and downloading.
		final File keyPathFile = CurryManagers.curryFileService
				.getExternalKeyPathFile(category.getThumbnailPath());

		final Bitmap b;

		if (Files.exists(keyPathFile)) {

			// The dp sizes are turned into pixels for the current screen before decoding; a failed
			// decode yields null through orNull, yet the loading flag is still cleared.
			Optional<Bitmap> optional = ImageUtils
					.decodeAndScaleDownToBitmap(keyPathFile.getAbsolutePath(),
							0, CurryUIs.toPixel(context, DEFAULT_WIDTH_IN_DP),
							CurryUIs.toPixel(context, DEFAULT_HEIGHT_IN_DP));

			
			loading = false;
			b = optional.orNull();
		} else {
			CurryManagers.stickerManager.downloadStickerCategoryThumbnail(category);
			loading = true;
			b = null;
		}

		return b;
	}

	/**
	 * Minimum sizes are the dp defaults times density, truncated to int: at density 1.5, 52 dp
	 * gives 78 px, so the cell keeps its size before the bitmap arrives.
	 */
	@Override
	public void predictSize(float density, View child) {

		child.setMinimumHeight((int)(DEFAULT_HEIGHT_IN_DP * density));
		child.setMinimumWidth((int)(DEFAULT_WIDTH_IN_DP * density));
	}

	@Override
	public boolean showLoadingAnimation() {
		return true;
	}

}

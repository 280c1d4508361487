/*
 * Supplies a sticker item's thumbnail as a loadable image, decoded from a local file and scaled
 * down to a pixel size chosen by the caller. When the file is missing, load asks the sticker
 * manager to download it, passing the item and its code, sets the loading flag and returns null,
 * so a later load can decode the file. The cache key combines width, height and item, so one item
 * shown at two sizes makes two separate entries. predictSize reserves the same pixel size in the
 * view before the bitmap is ready.
 */
package com.obtazo.curry.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.util.AbstractLoadableImage;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Optional;

import java.io.File;

public class StickerItemThumbnail extends AbstractLoadableImage {

	private final StickerItemDto stickerItemDto;
	public static final int DEFAULT_WIDTH_IN_DP = 52;
	public static final int DEFAULT_HEIGHT_IN_DP = 52;
	private final int heightInPx;
	private final int widthInPx;
	private boolean loading = false;

	public StickerItemThumbnail(StickerItemDto stickerItemDto, int widthInPx, int heightInPx) {
		this.stickerItemDto = stickerItemDto;
		this.heightInPx = heightInPx;
		this.widthInPx = widthInPx;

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
		StickerItemThumbnail other = (StickerItemThumbnail) obj;
		// Width and height come first, so thumbnails of the same item at different sizes are never
		// treated as the same key.
		if (widthInPx != other.widthInPx)
			return false;
		if (heightInPx != other.heightInPx)
			return false;
		if (stickerItemDto == null) {
			if (other.stickerItemDto != null)
				return false;
		} else if (!stickerItemDto.equals(other.stickerItemDto))
			return false;
		return true;

	}

	@Override
	public int keyHashCode() {
		final int prime = 31;
		int result = 1;
		// The hash folds fields in the same order as keyEquals: for 100 by 100 px, 31*1+100 gives
		// 131, then 31*131+100 gives 4161, and the item's hash is added to 31*4161.
		result = prime * result + widthInPx;
		result = prime * result + heightInPx;
		result = prime
				* result
				+ ((stickerItemDto == null) ? 0 : stickerItemDto.hashCode());
		return result;
	}

	@Override
	public Bitmap load(Context context) {
		final File keyPathFile = CurryManagers.curryFileService
				.getExternalKeyPathFile(stickerItemDto.getThumbnailPath());

		final Bitmap b;

		// The file comes from the item's thumbnail path under the external key path; a failed
		// decode returns null through orNull, yet the loading flag is still cleared.
		if (Files.exists(keyPathFile)) {

			Optional<Bitmap> optional = ImageUtils
					.decodeAndScaleDownToBitmap(keyPathFile.getAbsolutePath(),
							0, widthInPx,
							heightInPx);

			
			loading = false;
			b = optional.orNull();
		} else {
			CurryManagers.stickerManager.downloadStickerItemThumbnail(stickerItemDto,stickerItemDto.getCode());
			loading = true;
			b = null;
		}

		return b;
	}

	@Override
	public void predictSize(float density, View child) {
		// The sizes are already in pixels, so density is not applied here.
		child.setMinimumWidth(widthInPx);
		child.setMinimumHeight(heightInPx);

	}

	@Override
	public boolean showLoadingAnimation() {
		return true;
	}

}

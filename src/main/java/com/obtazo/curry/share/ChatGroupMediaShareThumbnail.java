/*
 * Square thumbnail for a chat group media share, keyed only by its local key path. The side is
 * given in dp and converted to pixels once, in the constructor. predictSize reserves that square
 * on the view before loading. load resolves the key path to a file through the shared file service
 * and center-crops it to the square, or falls back to the default drawable scaled to the same
 * side.
 */
package com.obtazo.curry.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.util.AbstractLoadableImage;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageUtils;

import java.io.File;

public class ChatGroupMediaShareThumbnail extends AbstractLoadableImage {
	
	private final LocalKeyPath thumbnailLocalKeyPath;
	private final int defaultImageResId;
	private final int sideInPx;
	
	public ChatGroupMediaShareThumbnail(Context context, LocalKeyPath thumbnailLocalKeyPath, int defaultImageId, int sideindp){
		this.thumbnailLocalKeyPath = thumbnailLocalKeyPath;
		this.defaultImageResId = defaultImageId;
		this.sideInPx = CurryUIs.toPixel(context, sideindp);
	}

	@Override
	public boolean keyEquals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChatGroupMediaShareThumbnail other = (ChatGroupMediaShareThumbnail) obj;
		// Only the key path takes part, so two thumbnails with different sides or default images
		// still compare as equal keys.
		if (thumbnailLocalKeyPath == null) {
			if (other.thumbnailLocalKeyPath != null)
				return false;
		} else if (!thumbnailLocalKeyPath.equals(other.thumbnailLocalKeyPath))
			return false;
		return true;
	}

	@Override
	public int keyHashCode() {
		final int prime = 31;
		// Hashes the same single field that keyEquals compares; a null path gives 31 * 11 = 341.
		int result = 11;
		result = prime * result
				+ ((thumbnailLocalKeyPath == null) ? 0 : thumbnailLocalKeyPath.hashCode());
		return result;
	}

	@Override
	public Bitmap load(Context context) {
		File thumbnailFile = thumbnailLocalKeyPath.toFile(CurryManagers.curryFileService);
		Bitmap bitmap = null;
		if (thumbnailFile != null) {
			bitmap = ImageUtils.centerCrop(thumbnailFile, sideInPx);
		}
		// Reached when the path resolves to no file or cropping yields no bitmap; the fallback is
		// stretched to sideInPx by sideInPx.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), this.defaultImageResId);
			bitmap = Bitmap.createScaledBitmap(bitmap, sideInPx, sideInPx, true);
		}
		return bitmap;
	}

	@Override
	public void predictSize(float density, View view) {
		view.setMinimumWidth(sideInPx);
		view.setMinimumHeight(sideInPx);
	}

}

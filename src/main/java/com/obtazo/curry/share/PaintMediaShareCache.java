/*
 * Loadable preview of a paint message at a fixed 640:480 aspect. load prefers a non-empty
 * thumbnail cache file. Otherwise it decodes the full media file and writes a smaller thumbnail
 * into the cache for later loads. Failing both, it uses the default drawable, and every result is
 * scaled to targetWidthPx by targetHeightPx. Both files are resolved once, in the constructor.
 */
package com.obtazo.curry.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.util.AbstractLoadableImage;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageUtils;

import java.io.File;
import java.io.IOException;

public class PaintMediaShareCache extends AbstractLoadableImage {

	private final PaintMessage paintMessage;
	private final int targetWidthPx;
	private final int defaultImageResId;
	private final File mediaFile;
	private final File cacheFile;
	private final int targetHeightPx;
	
	private static final int THUMBNAIL_WIDTH_IN_DP = 100;


	public PaintMediaShareCache(PaintMessage paintMessage, int targetWidthPx, int defaultImageResId) {
		this.targetWidthPx = targetWidthPx;
		this.paintMessage = paintMessage;
		this.mediaFile = paintMessage.getLocalKeyPath().toFile(CurryManagers.curryFileService);
		this.cacheFile = paintMessage.getThumbCacheLocalKeyPath().toFile(CurryManagers.curryFileService);
		this.defaultImageResId = defaultImageResId;
		// Integer math keeps the 4:3 shape: a width of 200 gives 200 * 480 / 640 = 150, and 201
		// also gives 150 because the fraction is dropped.
		this.targetHeightPx = (targetWidthPx * 480) / 640; 
	}

	public int getDefaultImageResId() {
		return defaultImageResId;
	}

	@Override
	public boolean keyEquals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PaintMediaShareCache other = (PaintMediaShareCache) obj;
		// The key is the pair of files only; target width and default image do not affect
		// equality.
		if (mediaFile == null) {
			if (other.mediaFile != null)
				return false;
		} else if (!mediaFile.equals(other.mediaFile))
			return false;
		if (cacheFile == null) {
			if (other.cacheFile != null)
				return false;
		} else if (!cacheFile.equals(other.cacheFile))
			return false;
		return true;
	}

	@Override
	public int keyHashCode() {
		final int prime = 31;
		int result = 11;
		result = prime * result + ((mediaFile == null) ? 0 : mediaFile.hashCode());
		result = prime * result + ((cacheFile == null) ? 0 : cacheFile.hashCode());
		return result;
	}

	@Override
	public Bitmap load(Context context) {

		Bitmap returnedBitmap = null;
		// A zero-length cache file counts as missing, so the full media is decoded again and the
		// cache is rewritten.
		if (Files.exists(cacheFile) && cacheFile.length() != 0){
			returnedBitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
		}else if(mediaFile != null){
			returnedBitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
			if(returnedBitmap != null){
				// A write error inside savePaintThumbnail is swallowed, so the next load just
				// decodes the full media again.
				savePaintThumbnail(context, returnedBitmap);
			}
		}
		if (returnedBitmap == null) {
			// A default id of 0 means no fallback, so load returns null instead of decoding a
			// resource.
			if (getDefaultImageResId() == 0) {
				return null;
			}
			returnedBitmap = BitmapFactory.decodeResource(context.getResources(), getDefaultImageResId());
		}
		
		// The cache thumbnail is smaller than most targets, so it is scaled up here to the same
		// size as a full-media decode.
		return Bitmap.createScaledBitmap(returnedBitmap, targetWidthPx, targetHeightPx, true);
	}

	@Override
	public void predictSize(float density, View view) {
		view.setMinimumWidth(targetWidthPx);
		view.setMinimumHeight(targetHeightPx);
	}
	
	private void savePaintThumbnail(Context context, Bitmap bitmap){
		try {
			// The cache width is 100 dp in pixels with the 4:3 height; if that converts to 300 px
			// the height is 300 * 480 / 640 = 225.
			int targetSize =  CurryUIs.toPixel(context, THUMBNAIL_WIDTH_IN_DP);
			Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, targetSize, (targetSize * 480) / 640 , true);
			File target = CurryManagers.curryFileService.createFile(cacheFile);
			ImageUtils.compressBitmapTo(paintMessage.getCacheFileCompressFormat(), thumbnail, target);
		} catch (IOException e) {}
	}

}

/*
 * Loads a gallery image thumbnail from the platform media store by image id, using the micro size
 * unless another kind is given. Only the id forms the cache key, and predictSize leaves the view
 * unchanged.
 */
package com.obtazo.curry.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.obtazo.curry.util.AbstractLoadableImage;

public class PictureMediaThumbnail extends AbstractLoadableImage {
	
	private final long id;
	private final int type;
	
	public PictureMediaThumbnail(long id){
		this(id, MediaStore.Images.Thumbnails.MICRO_KIND);
	}

	public PictureMediaThumbnail(long id, int type){
		this.id = id;
		this.type = type;
	}

	@Override
	public boolean keyEquals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PictureMediaThumbnail other = (PictureMediaThumbnail) obj;
		// The thumbnail kind is not compared, so the same id at two sizes counts as the same key.
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public int keyHashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its halves; id 5 gives 31 * 1 + 5 = 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public Bitmap load(Context context) {
		Bitmap bitmap = null;
		try{
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, type, null);
		}catch(RuntimeException e){}
		return bitmap;
	}

	@Override
	public void predictSize(float density, View view) {
	}

}

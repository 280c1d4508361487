/*
 * Describes one gallery thumbnail as a loadable image for the util loader: the picture plus the
 * thumbnail kind act as its key for keyEquals and keyHashCode, and load fetches the media-store
 * thumbnail and scales it. The one-argument constructor picks the mini kind.
 */
package com.obtazo.curry.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.util.AbstractLoadableImage;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageUtils;

public class PictureInfoThumbnail extends AbstractLoadableImage {

  private final PictureInfo pictureInfo;
  private final int type;

  public PictureInfoThumbnail(PictureInfo pictureInfo) {
    this(pictureInfo, MediaStore.Images.Thumbnails.MINI_KIND);
  }

  public PictureInfoThumbnail(PictureInfo pictureInfo, int type) {
    this.pictureInfo = pictureInfo;
    this.type = type;
  }

  /**
   * Two keys match only when both the picture (by its equals, with null matching null) and the
   * thumbnail kind match, in line with keyHashCode.
   */
  @Override
  public boolean keyEquals(Object obj) {
    if (this == obj)
      return true;
    if (getClass() != obj.getClass())
      return false;
    PictureInfoThumbnail other = (PictureInfoThumbnail) obj;
    if (pictureInfo == null) {
      if (other.pictureInfo != null)
        return false;
    } else if (!pictureInfo.equals(other.pictureInfo))
      return false;
    if (type != other.type)
      return false;
    return true;
  }

  @Override
  public int keyHashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((pictureInfo == null) ? 0 : pictureInfo.hashCode());
    result = prime * result + type;
    return result;
  }

  @Override
  public Bitmap load(Context context) {
    Bitmap bitmap = null;
    try {
      // The picture id must parse as a long; a non-numeric id throws NumberFormatException, which
      // the catch below turns into a null result like any other runtime failure.
      Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
          Long.parseLong(pictureInfo.getId()), type, null);
      int targetSize = CurryUIs.toPixel(context, 100);
      bitmap =
          ImageUtils.scaleBitmapWithRoughSize(thumbnail, pictureInfo.getRotateDegree(),
              targetSize, targetSize);
    } catch (RuntimeException e) {
      // thumbnail not available; null is returned
    }
    return bitmap;
  }

  @Override
  public void predictSize(float quality, View view) {}
}

/*
 * Loads a sticker's thumbnail bitmap for the image loader. load decodes the stored thumbnail file,
 * scaled down to the requested dp size converted to pixels. If the file is absent, load asks the
 * sticker manager to download it and reports loading through isLoading, so a later load call can
 * pick the file up. Key equality depends on the sticker alone. predictSize reserves the view's
 * minimum size before any bitmap arrives.
 */
package com.obtazo.curry.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.util.AbstractLoadableImage;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Optional;

import java.io.File;

public class StickerThumbnail extends AbstractLoadableImage {

  /**
   * Sizes are in dp: load converts them with CurryUIs.toPixel, and predictSize converts them with
   * the density, so 64 at density 2.0 reserves 128 pixels.
   */
  public static final int DEFAULT_WIDTH_IN_DP = 64;
  public static final int DEFAULT_HEIGHT_IN_DP = 64;

  private final StickerDto sticker;
  private final int width;
  private final int height;

  public StickerThumbnail(final StickerDto sticker, final int width, final int height) {
    this.sticker = sticker;
    this.width = width;
    this.height = height;
  }

  public StickerThumbnail(final StickerDto sticker) {
    this(sticker, DEFAULT_WIDTH_IN_DP, DEFAULT_HEIGHT_IN_DP);
  }

  @Override
  public boolean isLoading() {
    return loading;
  }

  /**
   * Only the sticker takes part in equality, and width and height are ignored, so two thumbnails
   * of one sticker at different sizes count as one key.
   */
  @Override
  public boolean keyEquals(final Object obj) {
    if (this == obj)
      return true;
    if (getClass() != obj.getClass())
      return false;
    final StickerThumbnail other = (StickerThumbnail) obj;
    if (sticker == null) {
      if (other.sticker != null)
        return false;
    } else if (!sticker.equals(other.sticker))
      return false;
    return true;
  }

  @Override
  public int keyHashCode() {
    // Matches keyEquals by hashing only the sticker: a null sticker yields 31, and any other
    // sticker yields 31 plus its hash.
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((sticker == null) ? 0 : sticker.hashCode());
    return result;
  }

  @Override
  public Bitmap load(Context context) {
    if (sticker != null) {
      final File stickerThumbnailKeyPathFile =
          CurryManagers.stickerManager.getStickerThumbnailKeyPathFile(sticker);
      if (Files.exists(stickerThumbnailKeyPathFile)) {
        final Optional<Bitmap> bitmap =
            ImageUtils.decodeAndScaleDownToBitmap(stickerThumbnailKeyPathFile.getAbsolutePath(), 0,
                CurryUIs.toPixel(context, width), CurryUIs.toPixel(context, height));
        // Loading turns false even when decoding gives an empty result, so a failed decode returns
        // null without being reported as still loading.
        loading = false;
        return bitmap.orNull();
      } else {
        // Each load call made while the file is missing requests the download again.
        CurryManagers.stickerManager.downloadStickerThumbnail(sticker);
      }
    }
    // Also reached when sticker is null, so a thumbnail without a sticker reports itself as
    // loading.
    loading = true;
    return null;
  }

  @Override
  public void predictSize(float density, View view) {
    // The cast truncates, so 64 dp at density 1.5 gives 96 pixels.
    view.setMinimumHeight((int) (height * density));;
    view.setMinimumWidth((int) (width * density));
  }

  private boolean loading = false;

}

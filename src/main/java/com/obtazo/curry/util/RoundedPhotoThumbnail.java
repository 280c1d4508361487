/*
 * Loads the photo file and rounds it at the inherited dp size with a fixed corner radius of 8,
 * instead of plain scaling. Its key comes from PhotoThumbnail, which compares classes, so it never
 * matches a plain thumbnail of the same file.
 */
package com.obtazo.curry.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class RoundedPhotoThumbnail extends PhotoThumbnail {

    private static final float PHOTO_CORNER_RADIUS = 8;

    public RoundedPhotoThumbnail(final File file, final int widthInDp, final int heightInDp) {
        super(file, widthInDp, heightInDp);
    }

    @Override
    public Bitmap load(final Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        final Bitmap outcome = ImageUtils.createRoundedBitmap(context, Optional.fromNullable(bitmap),
                (int) (widthInDp * density), (int) (heightInDp * density), PHOTO_CORNER_RADIUS).orNull();
        ImageUtils.recycleOldIfNotSame(bitmap, outcome);
        return outcome;
    }
}

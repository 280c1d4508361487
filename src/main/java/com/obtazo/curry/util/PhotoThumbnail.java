/*
 * An image loaded from a file and scaled to a size given in dp when both dimensions are known. Its
 * key is built from the file and the two sizes.
 */
package com.obtazo.curry.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;

public class PhotoThumbnail extends AbstractLoadableImage {

    /**
     * Marks a dimension left open; load then keeps the decoded bitmap's own size.
     */
    private static final int UNKNOWN_SIZE = -1;
    protected final File file;
    protected final int widthInDp;
    protected final int heightInDp;

    public PhotoThumbnail(final File file) {
        this(file, UNKNOWN_SIZE, UNKNOWN_SIZE);
    }

    public PhotoThumbnail(final File file, final int widthInDp, final int heightInDp) {
        this.file = file;
        this.widthInDp = widthInDp;
        this.heightInDp = heightInDp;
    }

    /**
     * Keys match only for the exact same class, so a subclass instance never equals a
     * PhotoThumbnail with the same file and size. keyHashCode mixes the same three fields, so
     * equal keys hash alike.
     */
    @Override
    public boolean keyEquals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PhotoThumbnail other = (PhotoThumbnail) obj;
        if (file == null) {
            if (other.file != null) {
                return false;
            }
        } else if (!file.equals(other.file)) {
            return false;
        }
        if (heightInDp != other.heightInDp) {
            return false;
        }
        if (widthInDp != other.widthInDp) {
            return false;
        }
        return true;
    }

    @Override
    public int keyHashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((file == null) ? 0 : file.hashCode());
        result = prime * result + heightInDp;
        result = prime * result + widthInDp;
        return result;
    }

    @Override
    public Bitmap load(final Context context) {

        final float density = context.getResources().getDisplayMetrics().density;
        // decodeFile yields null when the file cannot be decoded, and load then returns null
        // without scaling.
        Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (b != null && widthInDp != UNKNOWN_SIZE && heightInDp != UNKNOWN_SIZE) {
            // Dp become pixels by multiplying by density and truncating: 48 dp at density 2.5
            // gives 120 px.
            b = Bitmap.createScaledBitmap(b, (int) (widthInDp * density), (int) (heightInDp * density),
                    true);
        }
        return b;
    }

    @Override
    public void predictSize(final float density, final View view) {
        // Each known dimension is applied on its own, so a view can get only a minimum height when
        // the width is unknown.
        if (heightInDp != UNKNOWN_SIZE) {
            view.setMinimumHeight((int) (heightInDp * density));
        }

        if (widthInDp != UNKNOWN_SIZE) {
            view.setMinimumWidth((int) (widthInDp * density));
        }
    }
}

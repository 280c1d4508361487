/*
 * Wraps another loadable image and returns it with rounded corners at a fixed size in dp. Loading
 * state and the loading-animation flag are passed through to the wrapped image.
 */
package com.obtazo.curry.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class RoundedLoadableImage extends AbstractLoadableImage {

    private final LoadableImage image;
    private final int width;
    private final int height;
    private final int cornerRadius;

    public RoundedLoadableImage(final LoadableImage image, final int width, final int height, final int cornerRadius) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public boolean isLoading() {
        return image.isLoading();
    }

    /**
     * Compares the wrapped image with its equals, not keyEquals, along with the three numbers.
     * keyHashCode hashes the same four fields, so equal keys hash alike.
     */
    @Override
    public boolean keyEquals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RoundedLoadableImage other = (RoundedLoadableImage) obj;
        if (cornerRadius != other.cornerRadius) {
            return false;
        }
        if (height != other.height) {
            return false;
        }
        if (image == null) {
            if (other.image != null) {
                return false;
            }
        } else if (!image.equals(other.image)) {
            return false;
        }
        if (width != other.width) {
            return false;
        }
        return true;
    }

    @Override
    public int keyHashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + cornerRadius;
        result = prime * result + height;
        result = prime * result + ((image == null) ? 0 : image.hashCode());
        result = prime * result + width;
        return result;
    }

    @Override
    public Bitmap load(final Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        final Bitmap bitmap = image.load(context);
        // A null inner load becomes an absent Optional, and orNull turns an absent result back
        // into null. The size is converted to pixels, e.g. 40 dp at density 3 is 120 px, while
        // cornerRadius is passed as given.
        final Bitmap outcome = ImageUtils.createRoundedBitmap(context, Optional.fromNullable(bitmap),
                (int) (width * density), (int) (height * density), cornerRadius).orNull();
        ImageUtils.recycleOldIfNotSame(bitmap, outcome);
        return outcome;
    }

    @Override
    public void predictSize(final float density, final View view) {
        // Both minimums are set unconditionally because this class has no unknown-size value.
        view.setMinimumWidth((int) (width * density));
        view.setMinimumHeight((int) (height * density));
    }

    @Override
    public boolean showLoadingAnimation() {
        return image.showLoadingAnimation();
    }
}

package com.obtazo.curry.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells the size of the image as drawn, after its scale type has scaled it.
 */
public class SizeAwareImageView extends ImageView {
    private final float[] matrixValues = new float[9];

    public SizeAwareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0 without a drawable. The value is valid once the view has been laid out.
     */
    public int getActualWidth() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        getImageMatrix().getValues(matrixValues);
        return Math.round(drawable.getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X]);
    }

    public int getActualHeight() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        getImageMatrix().getValues(matrixValues);
        return Math.round(drawable.getIntrinsicHeight() * matrixValues[Matrix.MSCALE_Y]);
    }
}

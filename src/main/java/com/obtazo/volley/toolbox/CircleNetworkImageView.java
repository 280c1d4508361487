/*
 * Draws network images cut to a circle by wrapping each loaded bitmap in a circular rounded
 * drawable, and the default image goes the same way.
 */
package com.obtazo.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;

/**
 * Network image cut to a circle, e.g. for account icons. A non-square image shows its centered
 * square part.
 */
public class CircleNetworkImageView extends NetworkImageView {

    public CircleNetworkImageView(Context context) {
        super(context);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Drawable createDrawable(Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        // The radius becomes half the shorter side.
        drawable.setCircular(true);
        return drawable;
    }

    /**
     * True, so the default image is decoded through the loader and drawn by createDrawable instead
     * of being shown as a square resource.
     */
    @Override
    protected boolean requireBitmapForDraw() {
        return true;
    }
}

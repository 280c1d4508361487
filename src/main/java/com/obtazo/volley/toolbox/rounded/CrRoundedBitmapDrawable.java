/*
 * Bitmap drawable with rounded corners and an optional inner border. A CLAMP BitmapShader paints
 * the bitmap, and its local matrix, set whenever the bounds change, stretches the whole bitmap
 * onto the bounds with FILL, so the aspect ratio is not kept. draw fills and then strokes the same
 * drawRect, which lies half a border width inside the bounds. The intrinsic size is the bitmap
 * scaled to the display density, computed once. Setters change the paints or fields and
 * invalidate.
 */
package com.obtazo.volley.toolbox.rounded;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched over its bounds with rounded corners and an optional border inside the
 * bounds. Unlike the support library's RoundedBitmapDrawable it has a border.
 */
public class CrRoundedBitmapDrawable extends Drawable {

    public static CrRoundedBitmapDrawable create(Resources resources, Bitmap bitmap) {
        return new CrRoundedBitmapDrawable(resources, bitmap);
    }

    private final Bitmap bitmap;
    private final BitmapShader shader;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF drawRect = new RectF();
    private final int intrinsicWidth;
    private final int intrinsicHeight;

    private float cornerRadius;
    private float borderWidth;

    private CrRoundedBitmapDrawable(Resources resources, Bitmap bitmap) {
        this.bitmap = bitmap;
        int density = resources.getDisplayMetrics().densityDpi;
        // Scaled from the bitmap's own density to the display's densityDpi.
        intrinsicWidth = bitmap.getScaledWidth(density);
        intrinsicHeight = bitmap.getScaledHeight(density);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidateSelf();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        // The border width decides the inset, so drawRect must move with it.
        updateDrawRect();
        invalidateSelf();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // FILL does not keep the aspect ratio: a 200x100 bitmap in 100x100 bounds is squeezed to
        // half its width.
        shaderMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(bounds),
                Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(shaderMatrix);
        updateDrawRect();
    }

    /**
     * The border stroke is centered on drawRect, so drawRect lies half a border inside the bounds.
     */
    private void updateDrawRect() {
        drawRect.set(getBounds());
        // Example: bounds 0..100 with a 4 px border give drawRect 2..98, so the stroke covers 0..4
        // and 96..100 and stays inside the bounds.
        drawRect.inset(borderWidth / 2, borderWidth / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
        // The border is drawn over the filled shape only when its width is positive.
        if (borderWidth > 0) {
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, borderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The rounded corners leave transparent pixels, whatever the bitmap holds.
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a black badge with a white bold count at fixed offsets from the canvas origin, not from
 * the drawable's bounds. Counts up to 10 appear centered in a circle, and larger counts show "10+"
 * inside a rounded rectangle sized to the text plus padding. The count is fixed at construction,
 * so showing another count needs a new instance, and each draw builds its text layout afresh.
 */
package com.obtazo.curry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.obtazo.curry.R;
import com.obtazo.curry.util.CurryUIs;

public class CountDrawable extends Drawable
{
    private final Context context;
    private final long count;

    private TextPaint textPaint;
    private Paint backgroundPaint;

    public CountDrawable(Context context, long count)
    {
        this.context = context;
        this.count = count;
        textPaint = new TextPaint();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, context.getResources().getDisplayMetrics()));
        textPaint.setColor(context.getResources().getColor(R.color.curry_white));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(context.getResources().getColor(android.R.color.black));
        backgroundPaint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (count != 0) {
            canvas.save();
            // Rounding the measured width up keeps the text on one line in the layout.
            int textWidth = (int) Math.ceil(textPaint.measureText(getCountText()));
            StaticLayout layout = new StaticLayout(getCountText(), textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            int paddingHorizontalInPixel = CurryUIs.toPixel(context, 4);
            int paddingVerticalInPixel = CurryUIs.toPixel(context, 1);
            // The pill is placed 18 units right and 4 up from the origin, with units converted by
            // CurryUIs.toPixel. Its top-left corner sits at that offset, whereas the circle is
            // centered on its own offset.
            if (count > 10) {
                int cornerRadius = CurryUIs.toPixel(context, 8);
                canvas.translate(CurryUIs.toPixel(context, 18), CurryUIs.toPixel(context, -4));
                RectF bgDrawableRect = new RectF(0, 0, paddingHorizontalInPixel * 2 + layout.getEllipsizedWidth(), paddingVerticalInPixel * 2 + layout.getHeight());
                canvas.drawRoundRect(bgDrawableRect, cornerRadius, cornerRadius, backgroundPaint);
                // Shift past the padding so the text starts inside the pill.
                canvas.translate(paddingHorizontalInPixel, paddingVerticalInPixel);
            } else {
                int r = CurryUIs.toPixel(context, 7);
                canvas.translate(CurryUIs.toPixel(context, 22), CurryUIs.toPixel(context, 0));
                canvas.drawCircle(0, 0, r, backgroundPaint);
                // Move back by half the layout size so the text is centered on the circle's
                // center.
                canvas.translate(-layout.getWidth() / 2, -layout.getHeight() / 2);
            }
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Alpha and the color filter go to both paints, so the text and the background change
     * together.
     */
    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }


    private String getCountText() {
        if (count > 10) {
            return "10+";
        }
        return String.valueOf(count);
    }
}

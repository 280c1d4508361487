package com.obtazo.curry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * An icon with a message count written beside it. A count of zero draws the icon alone.
 */
public class ChatIconDrawable extends Drawable {
    private final Drawable icon;
    private final String countText;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Left edge of the count label, in pixels from the drawable's left. It defaults to the icon's
     * width and is read at measure and draw time, so subclasses may change it after construction.
     */
    protected int countLabelPadding;

    public ChatIconDrawable(Context context, @DrawableRes int resId, long count) {
        this.icon = ContextCompat.getDrawable(context, resId);
        this.countText = count == 0 ? null : String.valueOf(count);
        this.countLabelPadding = icon.getIntrinsicWidth();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        icon.draw(canvas);
        if (countText != null) {
            // The label is centred vertically on the icon.
            float baseline = (icon.getIntrinsicHeight() - textPaint.ascent() - textPaint.descent()) / 2;
            canvas.drawText(countText, countLabelPadding, baseline, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        if (countText == null) {
            return icon.getIntrinsicWidth();
        }
        return Math.max(icon.getIntrinsicWidth(), countLabelPadding + (int) Math.ceil(textPaint.measureText(countText)));
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

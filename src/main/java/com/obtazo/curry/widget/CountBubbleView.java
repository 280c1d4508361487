/*
 * Draws a count as text centered in a filled circle and sizes the view to that circle. setCount
 * chooses the text and font size, rebuilds a one-line centered StaticLayout, derives radius from
 * it and asks for a redraw and a re-layout. onDraw and onMeasure only read those cached values,
 * which the constructor fills by calling setCount(0).
 */
package com.obtazo.curry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obtazo.curry.R;

public class CountBubbleView extends View {
    private long count;

    private TextPaint textPaint = new TextPaint();
    private int radius;
    private StaticLayout textLayout;
    private Paint circlePaint;

    public CountBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        textPaint.setColor(context.getResources().getColor(android.R.color.white));
        textPaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setColor(context.getResources().getColor(R.color.curry_purple));
        circlePaint.setAntiAlias(true);

        setCount(0);
    }

    /**
     * Example: a layout 20 by 30 px gives radius (int) sqrt(10² + 15²) = 18, which is a 36 px
     * diameter.
     */
    public final void setCount(long count) {
        this.count = count;

        textPaint.setTextSize(getTextPaintSize());
        // Adding 2.5 before truncating leaves slack so the text fits on one line; for example,
        // 17.2 px becomes 19.
        int textWidth = (int) (textPaint.measureText(getCountText()) + 2.5f);
        textLayout = new StaticLayout(getCountText(), textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

        // circle radius covers the corners of the text layout
        radius = (int) Math.sqrt(Math.pow(textLayout.getWidth() / 2D, 2) + Math.pow(textLayout.getHeight() / 2D, 2));

        invalidate();
        requestLayout();
    }

    private int getTextPaintSize() {
        // Counts above 10, shown as "10+", get 8 dp instead of 11; at density 2, 11 dp rounds to
        // 22 px.
        if (count > 10) {
            return (int) (8 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        } else {
            return (int) (11 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero count draws nothing, yet onMeasure still reserves space for the circle around
        // "0".
        if (count != 0) {
            canvas.save();

            canvas.translate(radius, radius);
            canvas.drawCircle(0, 0, radius, circlePaint);

            canvas.translate(-textLayout.getWidth() / 2, -textLayout.getHeight() / 2);
            textLayout.draw(canvas);

            canvas.restore();
        }
    }

    private String getCountText() {
        if (count > 10) {
            return "10+";
        } else {
            return String.valueOf(count);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the size is the circle diameter, or the suggested minimum
        // if that is larger, plus padding.
        int minw = getPaddingLeft() + getPaddingRight() + Math.max(getSuggestedMinimumWidth(), radius * 2);
        int minh = Math.max(getSuggestedMinimumHeight(), radius * 2) + getPaddingBottom() + getPaddingTop();
        this.setMeasuredDimension(minw, minh);
    }
}

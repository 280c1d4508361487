/*
 * Draws a capsule shape, a rectangle whose left and right ends are half-circles as tall as the
 * bounds, filled and then outlined. onBoundsChange rebuilds the one shared Path. draw picks either
 * the normal or the selected pair of paints by looking for state_selected in the current state
 * set. Because isStateful returns true, the hosting view passes its state in, so selection alone
 * switches colours without rebuilding the path.
 */
package com.obtazo.curry.forum.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import org.apache.commons.lang3.ArrayUtils;

public class BoardTitleDrawable extends Drawable {
    /**
     * Stroke width in pixels for both border paints. A stroke is centred on the path, so half of
     * it lies outside the filled area.
     */
    public static final int STROKE_WIDTH = 2;
    private final Paint borderPaint;
    private final Paint fillPaint;
    private final Paint selectedBorderPaint;
    private final Paint selectedFillPaint;
    /**
     * Reused across bounds changes and rebuilt in updatePath. It stays empty until the first
     * bounds are set, so nothing is drawn before then.
     */
    private final Path path = new Path();

    public BoardTitleDrawable(int strokeColor, int fillColor, int selectedStrokeColor, int selectedFillColor) {
        borderPaint = createBorderPaint(strokeColor);
        fillPaint = createFillPaint(fillColor);
        selectedBorderPaint = createBorderPaint(selectedStrokeColor);
        selectedFillPaint = createFillPaint(selectedFillColor);
    }

    /**
     * Uses one colour for stroke and fill in both states, so selecting the view causes no visible
     * change.
     */
    public BoardTitleDrawable(int strokeAndFillColor) {
        this(strokeAndFillColor, strokeAndFillColor, strokeAndFillColor, strokeAndFillColor);
    }

    private Paint createBorderPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    private Paint createFillPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint fillPaint = this.fillPaint;
        Paint borderPaint = this.borderPaint;

        // getState() holds the ids of the attributes that are currently on; any index other than
        // -1 means the view is selected.
        if(ArrayUtils.indexOf(getState(), android.R.attr.state_selected) != -1) {
            fillPaint = selectedFillPaint;
            borderPaint = selectedBorderPaint;
        }

        // The fill is drawn first so the border is painted on top of it.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, borderPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        updatePath(bounds);
    }

    private void updatePath(Rect bounds) {
        path.reset();
        float r = bounds.height();
        path.setFillType(Path.FillType.EVEN_ODD);
        // On the empty path this arc starts the contour at the bottom of the left cap and sweeps
        // 180 degrees through the left side to the top. For 200×40 bounds r is 40, so the caps sit
        // in x 0–40 and x 160–200.
        path.arcTo(new RectF(0, 0, r, bounds.height()), 90, 180);
        path.lineTo(bounds.width() - r, 0);
        path.arcTo(new RectF(bounds.width() - r, 0, bounds.width(), bounds.height()), 270, 180);
        path.lineTo(r, bounds.height());
        path.close();
    }

    @Override
    public int getOpacity() {
        // Pixels outside the rounded ends stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is not supported, and calling this throws, so callers must not fade this drawable.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Also throws, so no colour filter or tint may be applied to it.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }
}

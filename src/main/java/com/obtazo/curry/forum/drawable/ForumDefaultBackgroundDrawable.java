/*
 * Paints a full-bounds rectangle in three layers: a solid color, the same rectangle tiled with a
 * bitmap loaded from a resource, and a dashed horizontal stroke near the bottom edge. The
 * constructor prepares the three paints once. onBoundsChange rebuilds both paths whenever the size
 * changes, and draw replays them in a fixed order, so draw has nothing to paint until bounds have
 * been set.
 */
package com.obtazo.curry.forum.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obtazo.curry.util.CurryUIs;

public class ForumDefaultBackgroundDrawable extends Drawable {

    private final Path path;
    private final Paint paint;
    private final Paint fillPaint;
    private final Path dashPath;
    private final Paint dashPaint;
    /**
     * Kept so onBoundsChange can convert the bottom margin with CurryUIs.toPixel.
     */
    private Context context;

    public ForumDefaultBackgroundDrawable(Context context, int res) {
        this(context, res, 0xffe6e6e6);
    }

    public ForumDefaultBackgroundDrawable(Context context, int res, int color) {
        this.context = context;
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);

        // The resource must resolve to a BitmapDrawable; any other drawable type makes this cast
        // throw ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(res);
        Bitmap bitmap = bd.getBitmap();
        // REPEAT on both axes tiles the bitmap across the whole rectangle instead of stretching
        // it.
        Shader mShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(mShader);

        dashPath = new Path();
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes and gaps are CurryUIs.toPixel of 1 and 2, so the pattern repeats every 3
        // converted units.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{CurryUIs.toPixel(context, 1), CurryUIs.toPixel(context, 2)}, 0));
        dashPaint.setColor(0xffaaaaaa);
        dashPaint.setStrokeWidth(CurryUIs.toPixel(context, 1));
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill goes first so any transparent pixels in the tiled bitmap show the solid color
        // beneath, and the dash line goes last so it sits on top.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, paint);
        canvas.drawPath(dashPath, dashPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        path.reset();

        // Points use 0,0 as the origin, not bounds.left or bounds.top.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.lineTo(0, 0);
        path.lineTo(bounds.width(), 0);
        path.lineTo(bounds.width(), bounds.height());
        path.lineTo(0, bounds.height());
        path.lineTo(0, 0);
        path.close();

        dashPath.reset();
        // Example: with a height of 100 and toPixel returning 10, the dash runs along y = 90
        // across the full width.
        int margin = CurryUIs.toPixel(context, 5);
        dashPath.moveTo(0, bounds.height() - margin);
        dashPath.lineTo(bounds.width(), bounds.height() - margin);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * fillPaint is not touched here or in setColorFilter, so the solid base keeps full alpha, in
     * line with getOpacity reporting OPAQUE.
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        dashPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        dashPaint.setColorFilter(cf);
    }
}

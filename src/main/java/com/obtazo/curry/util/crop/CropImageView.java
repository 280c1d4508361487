package com.obtazo.curry.util.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame of a fixed aspect ratio on top. Dragging
 * inside the frame moves it; dragging near a corner resizes it around the opposite corner. The
 * frame always stays inside the image.
 */
public class CropImageView extends View {
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_RESIZE = 2;

    private Bitmap bitmap;
    private float aspect = 1f;
    /**
     * Bitmap pixels per view pixel is 1 / scale; imageRect is the bitmap's place in the view.
     */
    private float scale;
    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerTouchSize;
    private final float minCropSize;

    private int touchMode = TOUCH_NONE;
    private float lastX;
    private float lastY;
    private float anchorX;
    private float anchorY;
    private boolean resizeToRight;
    private boolean resizeToBottom;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        cornerTouchSize = 24 * density;
        minCropSize = 32 * density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    /**
     * The frame starts centred, as large as the ratio aspectX:aspectY allows inside the image.
     */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        this.aspect = (float) aspectX / aspectY;
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        imageRect.set(dx, dy, dx + bitmap.getWidth() * scale, dy + bitmap.getHeight() * scale);

        float cropWidth = Math.min(imageRect.width(), imageRect.height() * aspect);
        float cropHeight = cropWidth / aspect;
        cropRect.set(imageRect.centerX() - cropWidth / 2, imageRect.centerY() - cropHeight / 2,
                imageRect.centerX() + cropWidth / 2, imageRect.centerY() + cropHeight / 2);
    }

    /**
     * The frame in bitmap pixels, or null before an image is set and laid out.
     */
    public Rect getCropRect() {
        if (bitmap == null || scale == 0) {
            return null;
        }
        Rect rect = new Rect(
                Math.round((cropRect.left - imageRect.left) / scale),
                Math.round((cropRect.top - imageRect.top) / scale),
                Math.round((cropRect.right - imageRect.left) / scale),
                Math.round((cropRect.bottom - imageRect.top) / scale));
        // Rounding may step one pixel past the edge.
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        // Dims the four bands around the frame.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = startTouch(x, y);
                lastX = x;
                lastY = y;
                return touchMode != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    moveBy(x - lastX, y - lastY);
                } else if (touchMode == TOUCH_RESIZE) {
                    resizeTo(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * A touch near a corner resizes with the opposite corner fixed; corners win over moving.
     */
    private int startTouch(float x, float y) {
        boolean nearLeft = Math.abs(x - cropRect.left) < cornerTouchSize;
        boolean nearRight = Math.abs(x - cropRect.right) < cornerTouchSize;
        boolean nearTop = Math.abs(y - cropRect.top) < cornerTouchSize;
        boolean nearBottom = Math.abs(y - cropRect.bottom) < cornerTouchSize;
        if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
            anchorX = nearLeft ? cropRect.right : cropRect.left;
            anchorY = nearTop ? cropRect.bottom : cropRect.top;
            resizeToRight = !nearLeft;
            resizeToBottom = !nearTop;
            return TOUCH_RESIZE;
        }
        if (cropRect.contains(x, y)) {
            return TOUCH_MOVE;
        }
        return TOUCH_NONE;
    }

    private void moveBy(float dx, float dy) {
        // Clamped so the frame cannot leave the image on any side.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    private void resizeTo(float x, float y) {
        // The dragged corner stays on its side of the anchor.
        boolean toRight = resizeToRight;
        boolean toBottom = resizeToBottom;
        float maxWidth = toRight ? imageRect.right - anchorX : anchorX - imageRect.left;
        float maxHeight = toBottom ? imageRect.bottom - anchorY : anchorY - imageRect.top;

        // The finger's larger extent, in width units, sets the size; the ratio sets the other.
        float width = Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY) * aspect);
        width = Math.min(width, Math.min(maxWidth, maxHeight * aspect));
        width = Math.max(width, Math.min(minCropSize, Math.min(maxWidth, maxHeight * aspect)));
        float height = width / aspect;

        float left = toRight ? anchorX : anchorX - width;
        float top = toBottom ? anchorY : anchorY - height;
        cropRect.set(left, top, left + width, top + height);
    }
}

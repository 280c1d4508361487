/*
 * Zoomable image view built on the network image view: the drawn transform is baseMatrix, which
 * fits the drawable centered in the padded content area, followed by zoomMatrix, which holds the
 * user's pinch scale and pan. Every touch event goes to a scale detector and a gesture detector,
 * and each change to zoomMatrix goes through applyMatrix. applyMatrix rebuilds the fit, clamps the
 * pan so the image cannot drift off the view, and hands the product to setImageMatrix. A new image
 * or a new view size resets zoomMatrix to identity. While zoomed, a drag pans; at normal size,
 * taps and horizontal flings go to the listener.
 */
package com.obtazo.volley.toolbox;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.obtazo.curry.widget.TouchImageView;

/**
 * Network image that the user can zoom with two fingers (up to MAX_SCALE) and pan while zoomed.
 * At normal size the image fits the view; a tap and a horizontal fling are reported to the
 * listener. While zoomed, the parent (e.g. a ViewPager) does not take the touches.
 */
public class TouchNetworkImageView extends NetworkImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * Fits the image in the view.
     */
    private Matrix baseMatrix;
    /**
     * The user's zoom and pan, applied after baseMatrix.
     */
    private Matrix zoomMatrix;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    private TouchImageView.TouchImageViewListener touchImageViewListener;

    public TouchNetworkImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        baseMatrix = new Matrix();
        zoomMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Worked example: at scale 3 a detector factor of 2 becomes min(2, 4/3) = 1.33,
                // giving scale 4; at scale 1.5 a factor of 0.5 becomes max(1/1.5, 0.5) = 0.67,
                // giving scale 1.
                float scale = getZoomScale();
                // keeps the zoom between 1 and MAX_SCALE
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (touchImageViewListener != null) {
                    touchImageViewListener.onTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At normal size the image already fits, so a drag leaves zoomMatrix untouched.
                if (!isZoomed()) {
                    return false;
                }
                // The distances are the previous position minus the current one, so they are
                // negated to move the image with the finger; applyMatrix then clamps the result.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A swipe is reported only at normal size, with a listener set, and when
                // horizontal speed strictly exceeds vertical; e.g. velocity (-800, 300) gives
                // swipeLeft, (300, 800) gives nothing.
                if (isZoomed() || touchImageViewListener == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // a fling to the left shows what is on the right
                if (velocityX < 0) {
                    touchImageViewListener.swipeLeft();
                } else {
                    touchImageViewListener.swipeRight();
                }
                return true;
            }
        });
    }

    public void setTouchImageViewListener(TouchImageView.TouchImageViewListener touchImageViewListener) {
        this.touchImageViewListener = touchImageViewListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor may set an image before init has run.
        if (zoomMatrix != null) {
            // A new image starts at plain fit size rather than inheriting the previous image's
            // zoom and pan.
            zoomMatrix.reset();
            applyMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Same guard and reset as setImageDrawable, for images set by resource id.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pan offsets computed for the old size may not fit the new one, so zoom restarts from the
        // fit.
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a drag can be recognised from the same
        // stream.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // The parent is kept from intercepting while zoomed or while a second finger is down,
            // so a pinch that starts at normal size still reaches the scale detector.
            getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    private float getZoomScale() {
        // Only uniform postScale and postTranslate are applied to zoomMatrix, so its X scale entry
        // is the whole zoom factor.
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private boolean isZoomed() {
        // The small margin makes a scale left a hair above 1 by float rounding count as not
        // zoomed.
        return getZoomScale() > 1.01f;
    }

    /**
     * Keeps the zoomed image over the whole view where it is larger than the view, and centered
     * where it is smaller, then shows it through base and zoom matrix.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable with a real size, or before layout, nothing can be fitted, so the
        // current image matrix is left as it is.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The fit is recomputed on each call from the current drawable and padded size.
        baseMatrix.setRectToRect(imageRect, new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);

        Matrix drawMatrix = new Matrix(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        // imageRect now holds where the image is drawn in view coordinates.
        drawMatrix.mapRect(imageRect);

        float dx;
        if (imageRect.width() <= viewWidth) {
            // Narrower than the view: centre it; e.g. viewWidth 1000, drawn width 600 with left 50
            // gives dx = 200 - 50 = 150, so the left edge lands at 200.
            dx = (viewWidth - imageRect.width()) / 2 - imageRect.left;
        } else {
            // Wider than the view: close any gap at an edge; e.g. left 100, right 1600 gives -100
            // (left to 0); left -700, right 800 gives 200 (right to 1000).
            dx = Math.min(0, -imageRect.left) + Math.max(0, viewWidth - imageRect.right);
        }
        float dy;
        if (imageRect.height() <= viewHeight) {
            dy = (viewHeight - imageRect.height()) / 2 - imageRect.top;
        } else {
            dy = Math.min(0, -imageRect.top) + Math.max(0, viewHeight - imageRect.bottom);
        }
        // The correction also goes into zoomMatrix, so the clamp persists and the next gesture
        // starts from the clamped position.
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }
}

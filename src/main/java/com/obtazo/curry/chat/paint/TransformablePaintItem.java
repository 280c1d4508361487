/*
 * An abstract paint item drawn at an integer position with a scale and a rotation about its own
 * centre, with a handle bitmap at its bottom-right corner that is used to scale and rotate it.
 * Subclasses supply the size and the drawing through getWidth, getHeight, onPaint and onHide. A
 * drag is startMove followed by repeated moveTo calls, and a handle drag is startScaleRotate
 * followed by scaleRotateTo calls; endTransform then clears the transforming flag. The two hit
 * tests undo the rotation of the touch point, so they match what paint draws.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obtazo.curry.R;
import com.obtazo.curry.util.CurryUIs;

abstract class TransformablePaintItem implements PaintItem {
  
  public abstract TransformablePaintItem createForTransform(int number);
  
  private final Paint handlePaint;
  
  private final Context context;
  
  private Bitmap cachedHandleBitmap;
  
  /**
   * Offset from the item origin to the touch point, recorded by startMove; moveTo subtracts it so
   * the item keeps that offset under the finger instead of jumping its corner to it. It stays
   * (0,0) until the first startMove.
   */
  private Point movingPivot; 
  
  private int x;
  
  private int y;
  
  private float scale;
  
  private float rotation;
  
  /**
   * setVisible is the path that fires onHide and drops the handle bitmap; assigning this field
   * directly skips both.
   */
  protected boolean visible;
  
  private boolean showHandle;
  
  /**
   * Set by startMove and startScaleRotate and cleared only by endTransform; paint forwards it to
   * onPaint, and drawHandle turns off anti-aliasing while it is set.
   */
  private boolean transforming;
  
  /**
   * Snapshot of the touch point, rotation and scale when the handle drag began; scaleRotateTo
   * always computes from this snapshot, not from the previous step.
   */
  private StartScaleRotateState startScaleRotateState;
  
  public TransformablePaintItem(Context context, int x, int y, float scale, float rotation) {
    this.context = context;
    this.x = x;
    this.y = y;
    this.scale = scale;
    this.rotation = rotation;
    this.movingPivot = new Point();
    visible = true;
    showHandle = true;
    transforming = false;
    
    startScaleRotateState = new StartScaleRotateState(x, y, rotation, scale);
    
    handlePaint = new Paint();
    // 0x555555 has a zero alpha byte and setColor replaces the alpha, so setAlpha must come after
    // it to give 0x88.
    handlePaint.setColor(0x555555);
    handlePaint.setAlpha(0x88);
    handlePaint.setAntiAlias(true);
    handlePaint.setFilterBitmap(true);
  }
  
  protected static class StartScaleRotateState {
    private final int startX;
    private final int startY;
    private final float rotation;
    private final float scale;
    
    public StartScaleRotateState(int startX, int startY, float rotation, float scale) {
      this.startX = startX;
      this.startY = startY;
      this.rotation = rotation;
      this.scale = scale;
    }
  }
  
  /**
   * Called inside paint's translated, scaled and rotated canvas, so right and bottom are
   * item-local and the handle turns with the item.
   */
  private void drawHandle(Canvas canvas, float right, float bottom) {
    if(showHandle) {
      Bitmap bitmap = loadHandleBitmap();
      canvas.save();
      
      // anti-alias is turned off while transforming
      handlePaint.setAntiAlias(true && !transforming);
      
      canvas.translate(right, bottom);
      
      // undo the item scale so the handle keeps its original size
      canvas.scale(1.0f / scale, 1.0f / scale);
      
      // Offsetting by half the bitmap size centres the handle on the corner instead of hanging it
      // below and to the right.
      canvas.drawBitmap(bitmap, 
          -bitmap.getWidth() / 2f, 
          -bitmap.getHeight() / 2f, 
          handlePaint);

      canvas.restore();
    }
  }
  
  public final void endTransform() {
    transforming = false;
  }
  
  private Rect getAbsoluteRect() {
    return new Rect(x, y, getWidth() + x, getHeight() + y);
  }
  
  protected abstract int getHeight();
  
  protected abstract int getWidth();
  
  protected final Context getContext() {
    return context;
  }
  
  protected final float getRotation() {
    return rotation;
  }
  
  protected final float getScale() {
    return scale;
  }
  
  protected final int getX() {
    return x;
  }
  
  protected final int getY() {
    return y;
  }
  
  /**
   * The area is a square of half-size radius around the scaled bottom-right corner. The touch
   * point is rotated by -rotation about the centre, which brings it into that unrotated frame. For
   * example, a 100x100 item at (0,0) with scale 2 has bounds (-50,-50,150,150), so the square is
   * centred on (150,150).
   */
  public boolean hitScaleRotateHandleTest(int x, int y) {
    boolean hit = false;
    
    if(showHandle) {
      Matrix matrix = new Matrix();
      
      RectF bounds = new RectF(getAbsoluteRect());
      
      matrix.setScale(scale, scale, bounds.centerX(), bounds.centerY());
      matrix.mapRect(bounds);
      
      int radius = CurryUIs.toPixel(context, 28);
      RectF scaleRotateHandleArea = 
          new RectF(bounds.right - radius, 
                    bounds.bottom - radius,
                    bounds.right + radius,
                    bounds.bottom + radius);
      
      matrix.reset();
      matrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
      
      float[] dst = new float[] { 0, 0 };
      matrix.mapPoints(dst, new float[] { x,  y });
      
      hit = scaleRotateHandleArea.contains(Math.round(dst[0]), Math.round(dst[1]));
    }
    
    return hit;
  }

  /**
   * Works the same way as the handle test, but against the whole scaled bounds.
   */
  public boolean hitTest(int x, int y) {
    Matrix matrix = new Matrix();
    
    RectF bounds = new RectF(getAbsoluteRect());
    matrix.setScale(scale, scale, bounds.centerX(), bounds.centerY());
    matrix.mapRect(bounds);
    
    matrix.reset();
    matrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
    
    float[] dst = new float[] { 0, 0 };
    matrix.mapPoints(dst, new float[] { x,  y });
    
    return bounds.contains(Math.round(dst[0]), Math.round(dst[1]));    
  }
  
  @Override
  public final boolean isVisible() {
    return visible;
  }
  
  /**
   * Decoded once and reused; setVisible(false) drops it, so the next hidden-to-shown paint decodes
   * it again.
   */
  private Bitmap loadHandleBitmap() {
    if(cachedHandleBitmap == null) {
      cachedHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.paint_decoration_control);
    }
    return cachedHandleBitmap;
  }
  
  public void moveTo(int x, int y) {
    this.x = x - movingPivot.x;
    this.y = y - movingPivot.y;
  }
  
  protected abstract void onHide();
  
  protected abstract void onPaint(Canvas canvas, boolean shownAsTransform);
  
  @Override
  public final void paint(Canvas canvas) {
    if(isVisible()) {
      canvas.save();
      
      // Translating first and then scaling and rotating about the local centre matches the order
      // the hit tests undo, so onPaint draws in 0..width by 0..height coordinates.
      canvas.translate(x, y);
      
      Rect rect = new Rect(0, 0, getWidth(), getHeight());
      
      canvas.scale(scale, scale, rect.centerX(), rect.centerY());
      canvas.rotate(rotation, rect.centerX(), rect.centerY());
      
      onPaint(canvas, transforming);
      
      drawHandle(canvas, rect.right, rect.bottom);
      
      canvas.restore();
    }
  }
  
  /**
   * The scale is the start scale times the ratio of the current to the starting distance from the
   * unscaled centre. The rotation adds the change in angle around that centre. For example, with
   * the centre at (50,50), a start at (100,50) with scale 1 and rotation 0, and a move to
   * (50,150): d1=50 and d2=100 give scale 2, and atan1=0 with atan2=π/2 gives rotation 90.
   */
  public void scaleRotateTo(int x, int y) {
    Rect childRect = getAbsoluteRect();
    
    int centerX = childRect.centerX();
    int centerY = childRect.centerY();
    
    double d1 = Math.sqrt(Math.pow(centerX - startScaleRotateState.startX, 2) + Math.pow(centerY -  startScaleRotateState.startY, 2));
    double d2 = Math.sqrt(Math.pow(centerX - x, 2) + Math.pow(centerY - y, 2));
    
    scale = (float) ((startScaleRotateState.scale * d2) / d1);
    
    double atan1 = Math.atan2(startScaleRotateState.startY - centerY, startScaleRotateState.startX - centerX);
    double atan2 = Math.atan2(y - centerY, x - centerX);
    
    rotation = (float) (startScaleRotateState.rotation + Math.toDegrees(atan2 - atan1));
  }
  
  public final void setShowHandle(boolean showHandle) {
    this.showHandle = showHandle;
  }
  
  public final void setVisible(boolean visible) {
    // Only a visible-to-hidden change releases the bitmap and calls onHide, so hiding twice calls
    // onHide once.
    if(this.visible && !visible) {
      cachedHandleBitmap = null;
      onHide();
    }
    this.visible = visible;
  }
  
  public final void startMove(int x, int y) {
    this.transforming = true;
    this.movingPivot = new Point(x - this.x, y - this.y);
  }
  
  public final void startScaleRotate(int x, int y) {
    this.transforming = true;
    this.startScaleRotateState = new StartScaleRotateState(x, y, rotation, scale);
  }
}

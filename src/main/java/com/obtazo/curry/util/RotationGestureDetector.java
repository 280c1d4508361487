/*
 * Turns two-finger touch streams into rotation callbacks. The first finger down and the pointer
 * landing at index 1 are tracked by id. Each move compares the angle of the line between them with
 * its angle at the previous event, and the absolute changes add up until they pass 15 degrees.
 * After that, the listener hears each move. Lifting either finger, or a cancel, resets the total
 * and ends a rotation that has begun.
 */
package com.obtazo.curry.util;

import android.view.MotionEvent;

public class RotationGestureDetector {
  /**
   * Degrees of summed absolute turning needed before callbacks start. Back-and-forth jitter counts
   * too: moves of 6, -5 and 5 reach 16 and begin.
   */
  private static final int ROTATION_THRESHOLD = 15;
  private static final int INVALID_POINTER_ID = -1;
  private int pointId1;
  private int pointId2;
  /**
   * Positions of the second and first tracked pointers at the last handled event; each move
   * measures against these and then overwrites them.
   */
  private float endX;
  private float endY;
  private float startX;
  private float startY;
  private float deltaDegree;
  private float focalX;
  private float focalY;
  private float totalRotateDegree;
  private final OnRotationGestureListener listener;
  private boolean rotationBegan;
  
  public RotationGestureDetector(OnRotationGestureListener listener){
    this.listener = listener;
    this.pointId1 = INVALID_POINTER_ID;
    this.pointId2 = INVALID_POINTER_ID;
    this.totalRotateDegree = 0;
    this.rotationBegan = false;
  }

  private float angleBtwLines(float line1_x1, float line1_y1, float line1_x2, float line1_y2, float line2_x1, float line2_y1, float line2_x2, float line2_y2) {
    float radian1 = (float) Math.atan2( line1_y2 - line1_y1,  line1_x2 - line1_x1);
    float radian2 = (float) Math.atan2( line2_y2 - line2_y1,  line2_x2 - line2_x1);

    return findDegreeDelta((float) Math.toDegrees(radian2), (float) Math.toDegrees(radian1));
    
  }
  
  private float clipDegreeTo0_360(float rawDegree) {
    while(rawDegree<0){
      rawDegree += 360;
    }
    while(rawDegree>=360){
      rawDegree -= 360;
    }
    return rawDegree;
  }
  
  private float findDegreeDelta(float degree1, float degree2) {
    float from = clipDegreeTo0_360(degree2);
    float to = clipDegreeTo0_360(degree1);
    // Takes the short way round: going from 350 to 10 gives -340, which becomes 20.
    float dist = to-from;
    if(dist < -180.0f){
      dist += 360.0f;
    }else if(dist > 180.0f){
      dist -= 360.0f;
    }
    return dist;
  }
  
  public float getDeltaDegree() {
    return deltaDegree;
  }
  
  public float getFocalX() {
    return focalX;
  }

  public float getFocalY() {
    return focalY;
  }

  public interface OnRotationGestureListener {

    boolean onRotation(RotationGestureDetector detector);

    boolean onRotationBegin(RotationGestureDetector detector);

    void onRotationEnd(RotationGestureDetector detector);
  }

  private float getMidpoint(float v1, float v2) {
    return (v1+v2)/2;
  }
  
  public boolean onTouchEvent(MotionEvent event){
    boolean handled = false;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:{
        startX = event.getX();
        startY = event.getY();
        pointId1 = event.getPointerId(0);
        totalRotateDegree = 0;
        rotationBegan = false;
      }break;
      
      case MotionEvent.ACTION_POINTER_DOWN:{
        
          // Only the pointer that lands at index 1 becomes the second finger; a finger landing at
          // another index is ignored. The first finger's start is read again here because it may
          // have moved since ACTION_DOWN.
          if(event.getActionIndex()==1){
            int pointerIndex1 = event.findPointerIndex(pointId1);
            if(pointerIndex1!=INVALID_POINTER_ID){
              startX = event.getX(pointerIndex1);
              startY = event.getY(pointerIndex1);
            }
            pointId2= event.getPointerId(event.getActionIndex());
            endX = event.getX(event.findPointerIndex(pointId2));
            endY = event.getY(event.findPointerIndex(pointId2));
            // The focal point is the midpoint at this moment and is not updated while the fingers
            // move.
            focalX = getMidpoint(endX, startX);
            focalY = getMidpoint(endY, startY);
          }
      }break;
      
      case MotionEvent.ACTION_POINTER_UP:{
        // Any finger lifting while others stay down drops the second pointer, even an untracked
        // one. Moves then stop until a new finger lands at index 1.
        pointId2= INVALID_POINTER_ID;
        totalRotateDegree = 0;
        if(rotationBegan){
          rotationBegan = false;
          listener.onRotationEnd(this);
        }
      }break;
      
      case MotionEvent.ACTION_MOVE:{
        if(pointId1==INVALID_POINTER_ID || pointId2==INVALID_POINTER_ID){
          break;
        }
        final float nextStartX, nextStartY, nextEndX, nextEndY;
        int pointerIndex1 = event.findPointerIndex(pointId1);
        int pointerIndex2 = event.findPointerIndex(pointId2);
        
        // findPointerIndex gives -1 for an id missing from this event, which matches
        // INVALID_POINTER_ID.
        if(pointerIndex1==INVALID_POINTER_ID || pointerIndex2==INVALID_POINTER_ID){
          break;
        }
        
        nextStartX = event.getX(pointerIndex1);
        nextStartY = event.getY(pointerIndex1);
        nextEndX = event.getX(pointerIndex2);
        nextEndY = event.getY(pointerIndex2);
        
        deltaDegree = angleBtwLines(startX, startY, endX, endY, nextStartX, nextStartY, nextEndX, nextEndY);
        totalRotateDegree+= Math.abs(deltaDegree);
        if(totalRotateDegree>ROTATION_THRESHOLD){
          listener.onRotationBegin(this);
          rotationBegan = true;
        }
        if(rotationBegan){
          listener.onRotation(this);
        }
        
        endX = nextEndX;
        endY = nextEndY;
        startX = nextStartX;
        startY = nextStartY;
      }break;
      
      case MotionEvent.ACTION_CANCEL:
        pointId2= INVALID_POINTER_ID;
        // falls through: a cancel also ends what ACTION_UP ends
      case MotionEvent.ACTION_UP:{
        pointId1= INVALID_POINTER_ID;
        totalRotateDegree = 0;
        if(rotationBegan) {
          rotationBegan = false;
          listener.onRotationEnd(this);
        }
      }break;
    }

    return handled;
  }

}

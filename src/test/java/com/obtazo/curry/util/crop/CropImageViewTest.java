package com.obtazo.curry.util.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    @Test
    public void frameKeepsTheAspectAndStaysInsideTheImage() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 400, 400);
        // 200x100 is drawn at twice its size, 400x200, from y = 100 to 300
        view.setImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 1, 1);
        // the largest centred square: view 100..300 on both axes
        assertEquals(new Rect(50, 0, 150, 100), view.getCropRect());

        // moving far right and down stops at the image's right and bottom edges
        drag(view, 200, 200, 390, 250);
        assertEquals(new Rect(100, 0, 200, 100), view.getCropRect());

        // the top-left corner resizes around the bottom-right one and keeps 1:1
        drag(view, 200, 100, 300, 150);
        assertEquals(new Rect(125, 25, 200, 100), view.getCropRect());
    }

    private static void drag(CropImageView view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}

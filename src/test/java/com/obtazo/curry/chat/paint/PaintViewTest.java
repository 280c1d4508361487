package com.obtazo.curry.chat.paint;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 20: a finger stroke on the paint canvas leaves the brush colour, an eraser stroke over it
 * clears it again, and undo takes back the last stroke. A tap without moving still leaves a dot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintViewTest {

	private static void stroke(PaintView view, float fromX, float toX, float y) {
		long now = SystemClock.uptimeMillis();
		view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (float x = fromX + 10; x <= toX; x += 10) {
			view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
	}

	private static int pixel(PaintView view, int x, int y) {
		Bitmap snapshot = view.takeSnapshot();
		return snapshot.getPixel(x, y);
	}

	@Test
	public void brushPaintsEraserClearsUndoTakesBack() {
		PaintView view = new PaintView(RuntimeEnvironment.getApplication(), null);
		view.initPaint(200, 200);
		view.setEnablePaint(true);
		view.switchMode(PaintView.PaintMode.BRUSH);
		view.setBrushColor(Color.BLUE);
		assertTrue(view.isBlank());

		stroke(view, 20, 180, 100);
		assertFalse(view.isBlank());
		assertEquals(Color.BLUE, pixel(view, 100, 100));

		view.switchMode(PaintView.PaintMode.ERASER);
		stroke(view, 20, 180, 100);
		assertEquals(Color.TRANSPARENT, pixel(view, 100, 100));

		view.undo();
		assertEquals(Color.BLUE, pixel(view, 100, 100));
		view.undo();
		assertEquals(Color.TRANSPARENT, pixel(view, 100, 100));
		assertTrue(view.isBlank());

		// a tap leaves a dot
		view.switchMode(PaintView.PaintMode.BRUSH);
		stroke(view, 50, 50, 50);
		assertEquals(Color.BLUE, pixel(view, 50, 50));
	}
}

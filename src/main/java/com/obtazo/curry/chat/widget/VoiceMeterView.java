/*
 * Draws a 128dp meter bitmap centred in the view, clipped from the top so that only its lower part
 * shows, and animates that cut line toward a target set through setHeight. onDraw moves
 * currentHeight one step per frame and calls postInvalidate, so it keeps redrawing while the view
 * is drawn.
 */
package com.obtazo.curry.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obtazo.curry.R;
import com.obtazo.curry.util.CurryUIs;

public class VoiceMeterView extends View {
	
	private final Paint mPaints1 = new Paint();
	/**
	 * 128dp in pixels; it sizes the bitmap box and sets the step speeds and clamp limits.
	 */
	private final int _128dp;
	
	private int measureWidth;
	private int measureHeight;
	
	private final int upSpeed;
	private final int downSpeed;
	
	private int height;
	private int currentHeight;
	
	private final Bitmap meterBitmap;
	
	public VoiceMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaints1.setAntiAlias(true);
		mPaints1.setStyle(Paint.Style.FILL);
		
		_128dp = CurryUIs.toPixel(context, 128);
		
		height = _128dp;
		// Example at 2 pixels per dp: _128dp is 256, so upSpeed is 8 and downSpeed 2 pixels per
		// frame.
		upSpeed = _128dp / 32;
		downSpeed = _128dp / 128;
		currentHeight = height;
		
		meterBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_recorder_meter);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		int top = measureHeight / 2 - _128dp/2;
		// While the target is above the cut line, the line rises by upSpeed, showing more bitmap.
		// Otherwise the target is reset to measureHeight and the line sinks by downSpeed, so the
		// meter falls slowly between setHeight calls.
		if (height < currentHeight) {
			currentHeight -= upSpeed;
		}
		else {
			height = measureHeight;
			currentHeight += downSpeed;
		}
		
		postInvalidate();
		
		// Only rows from the cut line down to the view's bottom are painted.
		canvas.clipRect(0, currentHeight + top, measureWidth, measureHeight);
		canvas.drawBitmap(meterBitmap,
				(measureWidth / 2) - (_128dp / 2), (measureHeight / 2) - (_128dp / 2), mPaints1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		if (width != measureWidth || height != measureHeight) {
			measureWidth = MeasureSpec.getSize(widthMeasureSpec);
			measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		}
	}
	
	public void setHeight(int height) {
		// Inverts the level and clamps it: the new target is min(128dp - height, the current
		// target), kept between 20% and 70% of 128dp. Example with _128dp 256: level 100 gives
		// 156, inside 51..179, so the target becomes 156 unless it is already lower.
		this.height = Math.max(Math.min(Math.min(_128dp - height, this.height), (int)(_128dp * 0.7)), (int)(_128dp * 0.2));
		invalidate();
	}
}

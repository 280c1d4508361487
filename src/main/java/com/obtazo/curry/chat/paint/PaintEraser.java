package com.obtazo.curry.chat.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One eraser stroke, drawn with PaintView's eraser paint. The Path and the Paint are copied,
 * because PaintView resets its current path and may change the eraser width afterwards.
 */
class PaintEraser implements PaintItem {
	
	private final Path path;
	private final Paint paint;
	
	public PaintEraser(Path path, Paint paint) {
		this.path = new Path(path);
		this.paint = new Paint(paint);
	}
	
	@Override
	public boolean isVisible() {
		return true;
	}
	
	@Override
	public void paint(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
	
	@Override
	public void undo() {
	}
}

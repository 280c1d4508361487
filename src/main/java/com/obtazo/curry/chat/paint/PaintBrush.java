package com.obtazo.curry.chat.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One brush stroke. The Path and the Paint are copied, because PaintView resets its current path
 * and may change the brush colour or width after the stroke is added.
 */
class PaintBrush implements PaintItem {
	
	private final Path path;
	private final Paint paint;
	
	public PaintBrush(Path path, Paint paint) {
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

package com.obtazo.curry.chat.paint;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One eraser stroke: a brush stroke drawn with PaintView's eraser paint.
 */
class PaintEraser extends PaintBrush {

	public PaintEraser(Path path, Paint paint) {
		super(path, paint);
	}
}

/*
 * Paint item that draws a fixed bitmap at the canvas origin and keeps the compress format chosen
 * for it. It is always visible and its undo does nothing.
 */
package com.obtazo.curry.chat.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

class PaintBitmap implements PaintItem {
	
	private final Bitmap bitmap;
	private final Bitmap.CompressFormat compressFormat;
	private final Paint paint;
	
	public PaintBitmap(Bitmap bitmap, Paint paint, Bitmap.CompressFormat compressFormat) {
		this.bitmap = bitmap;
		this.compressFormat = compressFormat;
		// Copies the Paint, so later changes to the caller's Paint do not affect how this bitmap
		// is drawn.
		this.paint = new Paint(paint);
	}
	
	public Bitmap.CompressFormat getCompressFormat() {
		return compressFormat;
	}
	
	@Override
	public boolean isVisible() {
		return true;
	}
	
	@Override
	public void paint(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}
	
	@Override
	public void undo() {
	}
}

/*
 * Transformable paint item that draws an emoji bitmap from EmojiUtil. Each transform builds a new
 * PaintEmoji that links back to the old one and hides it, so undo only has to show the old one
 * again. The bitmap is cached, dropped in onHide and reloaded on the next paint, while the width
 * and height stay fixed from construction.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.obtazo.curry.chat.EmojiUtil;

class PaintEmoji extends TransformablePaintItem {

	private final PaintEmojiProperty property;
	private final PaintEmoji previous;
	private final int height;
	private final int width;
	private final Paint bitmapPaint;
	private Bitmap cachedBitmap;

	public PaintEmoji(Context context, PaintEmojiProperty property, PaintEmoji previous) {
		super(context, property.getX(), property.getY(), property.getScale(), property.getRotation());
		this.property = property;
		this.previous = previous;
		// Loads the bitmap before the width and height are read; they are kept in fields, so they
		// survive onHide clearing the bitmap.
		this.loadBitmap();
		width = cachedBitmap.getWidth();
		height = cachedBitmap.getHeight();
		if(previous!=null) {
			previous.setVisible(false);
		} else {
			// The first placement treats the property's x,y as the center. For example, 200,100
			// with a 64x48 bitmap moves to 168,76. Successors copy getX/getY from their
			// predecessor, so shifting them again would move them.
			moveTo(getX()-getWidth()/2, getY()-getHeight()/2);
		}
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
	}

	@Override
	public TransformablePaintItem createForTransform(int paintItemIndex) {
		// Snapshots the current position, scale and rotation under the given index; the new item's
		// constructor hides this one.
		return new PaintEmoji(getContext(), toProperty(paintItemIndex), this);
	}
	
	public PaintEmoji findPrevious() {
		return previous;
	}

	@Override
	protected int getHeight() {
		return height;
	}

	@Override
	protected int getWidth() {
		return width;
	}

	private Bitmap loadBitmap() {
		if(cachedBitmap!=null) {
			return cachedBitmap;
		} else {
			cachedBitmap = EmojiUtil.getBitmap(getContext(), property.getEmojiCode());
			return cachedBitmap;
		}
	}

	@Override
	protected void onHide() {
		// Frees the bitmap while hidden; loadBitmap fetches it again if the item is painted later.
		cachedBitmap=null;
	}

	@Override
	protected void onPaint(Canvas canvas, boolean transforming) {
		// Smoothing is turned off while transforming and back on otherwise.
		bitmapPaint.setAntiAlias(!transforming);
		bitmapPaint.setFilterBitmap(!transforming);
		
		final Bitmap bitmap = loadBitmap();
		if(property.isFlip()) {
			Matrix flipMatrix = new Matrix();
            // Scaling by -1 around half the width mirrors the bitmap in place; with width 64 the
            // pivot is 32, so x maps to 64 - x.
            flipMatrix.setScale(-1, 1, bitmap.getWidth()/2, 0);
            canvas.drawBitmap(bitmap, flipMatrix, bitmapPaint);
		} else {
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		}
	}

	public PaintEmojiProperty toProperty(int paintItemIndex) {
		return new PaintEmojiProperty(getX(), getY(), getScale(), getRotation(), property.getEmojiCode(), property.isFlip(), paintItemIndex);
	}

	@Override
	public void undo() {
		// The first item in a chain has no predecessor, so its undo restores nothing.
		if(previous!=null) {
			previous.setVisible(true);
		}
	}
}

/*
 * Immutable snapshot of an emoji's position, scale, rotation, code, mirroring and paint item
 * index, from which PaintEmoji is built and into which it is saved.
 */
package com.obtazo.curry.chat.paint;

public class PaintEmojiProperty {

	private final int y;
	private final int x;
	private final float scale;
	private final float rotation;
	private final String emojiCode;
	private final boolean flip;
	private final int paintItemIndex;

	/**
	 * Arguments run x, y, scale, rotation, code, flip, index, the same order that
	 * PaintEmoji.toProperty passes them in.
	 */
	public PaintEmojiProperty(int x, int y, float scale, float rotation, String emojiCode, boolean flip, int paintItemIndex) {
		this.paintItemIndex = paintItemIndex;
		this.scale = scale;
		this.rotation = rotation;
		this.emojiCode = emojiCode;
		this.x = x;
		this.y = y;
		this.flip = flip;
	}

	public String getEmojiCode() {
    	return emojiCode;
    }

	public int getPaintItemIndex() {
		return paintItemIndex;
	}

	public float getRotation() {
		return rotation;
	}

	public float getScale() {
		return scale;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}

	public boolean isFlip() {
		return flip;
	}
	
	/**
	 * Returns a new snapshot with only flip inverted, leaving this one unchanged, so calling it
	 * twice gives back the original flip value.
	 */
	public PaintEmojiProperty toggleFlip() {
		return new PaintEmojiProperty(x, y, scale, rotation, emojiCode, !flip, paintItemIndex);
	}
	
}

/*
 * Immutable value holding a text bubble's content, colour, style, text rectangle, position, scale,
 * rotation and item index. The with methods return a copy that differs in one part, and each copy
 * gets its own Rect through the constructor.
 */
package com.obtazo.curry.chat.paint;

import android.graphics.Rect;

class PaintTextProperty {

	private final String text;
	private final PaintBubbleStyle paintBubbleStyle;
	private final Rect textRect;
	private final int color;
    private final int x;
	private final int y;
	private final int paintItemIndex;
	private final float scale;
    private final float rotation;

    public PaintTextProperty(int x, int y, String text, int color, PaintBubbleStyle paintBubbleStyle,
                             float scale, float rotation, Rect textRect, int paintItemIndex) {
		super();
        this.x = x;
        this.y = y;
		this.text = text;
		this.color = color;
		this.paintBubbleStyle = paintBubbleStyle;
        this.scale = scale;
        this.rotation = rotation;
        // Copying the rectangle keeps later changes to the caller's Rect from reaching this value.
        // getTextRect returns this internal instance, not a copy.
        this.textRect = new Rect(textRect);
		this.paintItemIndex = paintItemIndex;
	}

	public int getColor() {
		return color;
	}
	public PaintBubbleStyle getPaintBubbleStyle() {
		return paintBubbleStyle;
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

	public String getText() {
		return text;
	}

	public Rect getTextRect() {
		return textRect;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public PaintTextProperty withStyle(PaintBubbleStyle newPaintBubbleStyle) {
		return new PaintTextProperty(getX(), getY(), getText(), getColor(), newPaintBubbleStyle,
                getScale(), getRotation(), getTextRect(), getPaintItemIndex());
	}
	
	public PaintTextProperty withText(String newText) {
		return new PaintTextProperty(getX(), getY(), newText, getColor(), getPaintBubbleStyle(),
                getScale(), getRotation(), getTextRect(), getPaintItemIndex());
	}

    /**
     * The new rectangle is anchored at 0,0 and has the given size. Its width is the width that
     * PaintTextBubble wraps the text at.
     */
    public PaintTextProperty withTextDimension(final int width, final int height) {
        return new PaintTextProperty(getX(), getY(), getText(), getColor(), getPaintBubbleStyle(),
         getScale(), getRotation(), new Rect(0, 0, width, height), getPaintItemIndex());
    }
}

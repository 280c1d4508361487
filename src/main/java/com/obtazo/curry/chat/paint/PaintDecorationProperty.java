/*
 * Immutable snapshot of a decoration's position, scale, rotation and paint item index.
 */
package com.obtazo.curry.chat.paint;

public class PaintDecorationProperty {

	private final int paintItemIndex;
	private final float scale;
	private final float rotation;
	private final int y;
	private final int x;

	/**
	 * Arguments run x, y, scale, rotation, index, which is not the order in which the fields are
	 * declared.
	 */
	public PaintDecorationProperty(int x, int y, float scale, float rotation, int paintItemIndex) {
		this.paintItemIndex = paintItemIndex;
		this.scale = scale;
		this.rotation = rotation;
		this.x = x;
		this.y = y;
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
}

/*
 * An immutable pixel width and height; ImageUtils.decodeDimension returns it with the sides
 * swapped for a quarter turn, or 0 x 0 when unreadable.
 */
package com.obtazo.curry.util;

/**
 * Width and height in pixels.
 */
public class Dimension {
	public final int width;
	public final int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return "Dimension [width=" + width + ", height=" + height + "]";
	}
}

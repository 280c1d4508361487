/*
 * Immutable value holding a sticker's position, scale, rotation, chosen frame, flip state and item
 * index. toggleFlip and withStickerIndex each return a new copy that differs in a single field.
 */
package com.obtazo.curry.chat.paint;

import com.obtazo.curry.model.sticker.StickerDto;

public class PaintStickerProperty {
    private final int x;
	private final int y;
    private final float scale;
    private final float rotation;
    private final StickerDto stickerDto;
    /**
     * Index into the sticker's frame bitmaps. Readers show a 1-pixel placeholder when it is out of
     * range.
     */
    private final int stickerIndex;

    private final boolean flip;
    /**
     * Carried unchanged through every copy that toggleFlip and withStickerIndex make.
     */
    private final int paintItemIndex;

    public PaintStickerProperty(int x, int y, float scale, float rotation,
    		StickerDto stickerDto, int stickerIndex, boolean flip, int paintItemIndex) {
        super();
        this.flip = flip;
        this.paintItemIndex = paintItemIndex;
        this.scale = scale;
        this.rotation = rotation;
        this.stickerDto = stickerDto;
        this.stickerIndex = stickerIndex;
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

	public StickerDto getStickerDto() {
		return stickerDto;
	}

	public int getStickerIndex() {
		return stickerIndex;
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

	public PaintStickerProperty toggleFlip() {
    	return new PaintStickerProperty(x, y, scale, rotation, stickerDto, stickerIndex, !flip, paintItemIndex);
    }

    public PaintStickerProperty withStickerIndex(int newStickerIndex) {
        return new PaintStickerProperty(x, y, scale, rotation, stickerDto, newStickerIndex, flip, paintItemIndex);
    }

}

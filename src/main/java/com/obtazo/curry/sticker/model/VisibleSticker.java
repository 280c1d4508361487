/*
 * Pairs a sticker DTO with a flag saying whether it was found; both are fixed at construction and
 * only read back.
 */
package com.obtazo.curry.sticker.model;

import com.obtazo.curry.model.sticker.StickerDto;

public class VisibleSticker {

	private final boolean found;
	private final StickerDto stickerDto;
	
	public VisibleSticker(boolean found, StickerDto stickerDto) {
		this.found = found;
		this.stickerDto = stickerDto;
	}

	public final StickerDto getStickerDto() {
		return stickerDto;
	}

	public final boolean isFound() {
		return found;
	}
	
}

/*
 * Read-only holder for a list of sticker packages; the getter returns the same list it was given.
 */
package com.obtazo.curry.setting.sticker.model;

import java.util.List;

public class StickerIndex {
	
	private final List<StickerPackage> stickerPackages;

	public StickerIndex(List<StickerPackage> stickerPackages) {
		this.stickerPackages = stickerPackages;
	}

	public List<StickerPackage> getStickerPackages() {
		return stickerPackages;
	}

}

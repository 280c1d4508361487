/*
 * Value object for one sticker package: its category, summary, new flag and ordered sticker codes,
 * all set once in the constructor.
 */
package com.obtazo.curry.setting.sticker.model;

import java.util.Arrays;
import java.util.List;

public class StickerPackage {

	private final String category;
	private final String summary;
	private final boolean newSticker;
	
	private final List<String> stickerCodes;

	public StickerPackage(String category, String summary, boolean newSticker, List<String> stickerCodes) {
		super();
		this.category = category;
		this.summary = summary;
		this.newSticker = newSticker;
		this.stickerCodes = stickerCodes;
	}

	public String getCategory() {
		return category;
	}
	
	public List<String> getStickerCodes() {
		return stickerCodes;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * The name does not depend on any field, so every package reports the same thumbnail file
	 * name.
	 */
	public String getThumbnailName() {

		return "thumbnail-android.png";
	}

	public boolean isNewSticker() {
		return newSticker;
	}

	@Override
	public String toString() {
		// Prints the category under the label code, followed by the codes in list order.
		return "StickerPackage [code=" + category + ", summary=" + summary + ", newSticker=" + newSticker + ", stickerCodes=" + Arrays.toString(stickerCodes.toArray()) + "]";
	}

}

/*
 * Names kinds of extra files, each mapped to the local folder name returned by
 * getLocalPreserveFolder.
 */
package com.obtazo.curry.android.service;

public enum ExtraFileType {

	STICKER("sticker"), STICKER_PACKAGE(""), WALLPAPER("wallpaper"),
	STICKER_CATEGORY_ICON(""), STICKER_THUMBNAIL(""), STICKER_ITEM_THUMBNAIL(""), STICKER_ITEM_SAMPLE(""),
	STICKER_CATEGORY_THUMBNAIL("");

	protected final String localPreserveFolder;

	ExtraFileType(String localPreserveFolder) {
		this.localPreserveFolder = localPreserveFolder;
	}

	public String getLocalPreserveFolder() {
		return this.localPreserveFolder;
	}

}

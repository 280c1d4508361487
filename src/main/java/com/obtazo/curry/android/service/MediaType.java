/*
 * Lists chat media kinds, each with the local folder name where its files are kept. Cover and
 * secret pictures share "temp", and thumbnails and paint cache use subfolders of their media
 * folder.
 */
package com.obtazo.curry.android.service;

public enum MediaType {
	
	PICTURE("chat_picture"),
	AUDIO("chat_audio"),
	COVER("temp"),
	SECRET_PICTURE("temp"),
	VIDEO("chat_video"),
	
	PAINT("chat_paint"),
	MAP("chat_map"),
	
	VOICE("chat_voice"),
	
	PICTURE_THUMBNAIL("chat_picture/thumb"),
	VIDEO_THUMBNAIL("chat_video/thumb"),
	AUDIO_THUMBNAIL("chat_audio/thumb"),
	PAINT_CACHE("chat_paint/cache");
	
	protected final String localPreserveFolder;
	
	private MediaType(String localPreserveFolder) {
		this.localPreserveFolder = localPreserveFolder;
	}
	
	public String getLocalPreserveFolder() {
		return localPreserveFolder;
	}
	
}

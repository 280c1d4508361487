package com.obtazo.curry.util;

import android.content.Intent;

import com.obtazo.curry.android.service.ExtraFileType;
import com.obtazo.curry.chat.model.ExtraFileTransferEvent;
import com.obtazo.curry.util.urlimage.UrlFileTransferEvent;
import com.obtazo.curry.util.urlimage.UrlFileType;

/**
 * Matches the file transfer broadcasts that BroadcastManager sends.
 */
public class BroadcastEventMatcher {

	private static final String KEY_EVENT_CODE = "com.obtazo.curry.KEY_EVENT_CODE";

	/**
	 * True for a completed URL file download of any of the given types.
	 */
	public static boolean matchUrlFileTransferCompleteEvent(Intent intent, UrlFileType... types) {
		if (!UrlFileTransferEvent.ACTION_NAME.equals(intent.getAction())
				|| intent.getSerializableExtra(KEY_EVENT_CODE) != UrlFileTransferEvent.COMPLETE) {
			return false;
		}
		String typeName = intent.getStringExtra(UrlFileTransferEvent.TYPE);
		for (UrlFileType type : types) {
			if (type.name().equals(typeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for an extra file transfer broadcast of that file type and event.
	 */
	public static boolean matchExtraFileTransferEvent(Intent intent, ExtraFileType extraFileType, ExtraFileTransferEvent event) {
		return ExtraFileTransferEvent.ACTION_NAME.equals(intent.getAction())
				&& intent.getSerializableExtra(KEY_EVENT_CODE) == event
				&& extraFileType.name().equals(intent.getStringExtra(ExtraFileTransferEvent.EXTRA_FILE_TYPE));
	}
}

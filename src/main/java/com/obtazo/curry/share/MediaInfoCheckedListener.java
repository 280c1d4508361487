/*
 * Callback told when a media item's checked state changes, with its new value.
 */
package com.obtazo.curry.share;

import com.obtazo.curry.android.provider.MediaInfo;

public interface MediaInfoCheckedListener {

	void onCheckedChanged(MediaInfo mediaInfo, boolean newChecked);

}

/*
 * Names the one picture-sharing event, START_SHARING, with its action name and the key under which
 * its URI travels.
 */
package com.obtazo.curry.chat.model;

public enum SharePictureEvent {
	START_SHARING;

    public static final String ACTION_NAME = "com.obtazo.curry.chat.model.SHARE_PICTURE_EVENT";

    public static final String KEY_URI = "com.obtazo.curry.chat.model.KEY_URI";
}

package com.obtazo.curry.util.crop;

/**
 * Gallery item referenced by the crop helpers. An mId of -1 marks an item without a database id.
 */
public class MediaItem {
    public long mId = -1;
}

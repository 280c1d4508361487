package com.obtazo.curry.util.crop;

import java.util.ArrayList;

/**
 * A class to hold the {@link MediaItem} objects for further actions on {@link DataSource} objects.
 */
public class MediaBucket {
    /**
     * Both fields are public and stay null until a caller sets them.
     */
    public MediaSet mediaSet;
    public ArrayList<MediaItem> mediaItems;
}

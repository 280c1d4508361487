/*
 * Abstract check in which pass decides whether a given media item is accepted.
 */
package com.obtazo.curry.util.crop;

public abstract class MediaFilter {
    public abstract boolean pass(MediaItem item);
}

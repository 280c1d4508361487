package com.obtazo.curry.util.crop;

/**
 * Thumbnail cache returned by DataSource.getThumbnailCache.
 */
public class DiskCache {
}

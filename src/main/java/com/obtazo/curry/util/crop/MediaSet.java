package com.obtazo.curry.util.crop;

/**
 * Group of media items, as named by DataSource and MediaBucket.
 */
public class MediaSet {
}

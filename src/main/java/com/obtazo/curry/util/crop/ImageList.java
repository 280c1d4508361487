/*
 * Holds public arrays of ids, orientation, timestamp and thumbids values.
 */
package com.obtazo.curry.util.crop;

public class ImageList {

    public long[] ids;

    public int[] orientation;

    public long[] timestamp;

    public long[] thumbids;
}

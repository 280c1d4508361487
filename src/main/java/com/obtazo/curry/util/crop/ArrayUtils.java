package com.obtazo.curry.util.crop;

import java.util.ArrayList;
import java.util.Arrays;

public final class ArrayUtils {

    /**
     * When only one array is null, the other array itself is returned, not a copy. Null is
     * returned only when both are null.
     */
    public static final String[] addAll(String[] one, String[] two) {
        if (one == null && two == null) {
            return null;
        }
        if (one == null) {
            return two;
        }
        if (two == null) {
            return one;
        }
        int len1 = one.length;
        int len2 = two.length;

        String[] x = new String[len1 + len2];
        for (int i = 0; i < len1; i++) {
            x[i] = one[i];
        }
        for (int i = 0; i < len2; i++) {
            x[len1 + i] = two[i];
        }
        return x;
    }

    /**
     * A null array throws NullPointerException.
     */
    public static void clear(Object[] s) {
        int len = s.length;
        for (int i = 0; i < len; i++) {
            s[i] = null;
        }
    }

    /**
     * Adds the items of {@code firstList} that also occur in {@code secondList}
     * to {@code results}, keeping the order of {@code firstList}.
     *
     * @param firstList  list to intersect with secondList
     * @param secondList list to intersect with firstList
     * @param maxSize    the maximum number of intersected elements
     * @param results    receives the intersected elements
     * @param hash       scratch table, cleared before returning
     */
    public static final void computeSortedIntersection(ArrayList<MediaItem> firstList,
                                                       ArrayList<MediaItem> secondList, int maxSize, ArrayList<MediaItem> results, MediaItem[] hash) {
        // Masking assumes hash.length is a power of two. For example length 16 masks with 15 to
        // slots 0 to 15; other lengths leave slots unused.
        int maxPatchIds = hash.length;
        int maxPatchMask = maxPatchIds - 1;

        int len;
        int i;

        // Put the secondList items into a hash table.
        len = Math.min(secondList.size(), maxPatchIds * 2);
        // At most twice the table size of secondList is hashed. Items that share a slot overwrite
        // each other, so the last one wins.
        for (i = 0; i < len; ++i) {
            MediaItem item = secondList.get(i);
            if (item != null) {
                hash[item.hashCode() & maxPatchMask] = item;
            }
        }

        len = firstList.size();
        for (i = 0; i < len; ++i) {
            MediaItem item = firstList.get(i);
            if (null == item) {
                continue;
            }
            MediaItem other = hash != null ? hash[item.hashCode() & maxPatchMask] : null;
            // Accept a matching hash entry; otherwise search the whole second list.
            if (other != null
                    && ((other.mId != -1 && item.hashCode() == other.hashCode()) || contains(secondList, item))) {
                // Matching uses hashCode only, never equals. The list scan runs only when the slot
                // holds some item.
                results.add(item);
                // If the maximum size has been reached, break out.
                if (--maxSize == 0)
                    break;
            }
        }
        // Cleared on every exit, including the maxSize break, so the caller can reuse the table. A
        // maxSize of 0 or less never reaches zero above, so it sets no limit.
        Arrays.fill(hash, null);
    }

    /**
     * Always false for an item whose mId is -1. Otherwise it compares by hashCode only.
     */
    public static final boolean contains(ArrayList<MediaItem> list, MediaItem mediaItem) {
        int len = list.size();
        if (mediaItem.mId != -1) {
            for (int i = 0; i < len; i++) {
                MediaItem item = list.get(i);
                if (item != null && mediaItem.hashCode() == item.hashCode()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null target always gives false. Null elements are allowed and are matched with equals.
     */
    public static final boolean contains(final Object[] array, final Object target) {
        if (target != null) {
            for (int offset = 0, limit = array.length; offset < limit; offset++) {
                if (target.equals(array[offset])) {
                    return true;
                }
            }
        }
        return false;
    }
}

package com.obtazo.curry.util.crop;

import java.util.ArrayList;

/**
 * Results of loading are handed to the given MediaFeed job, not returned.
 */
public interface DataSource {
    void loadMediaSets(MediaFeed job);

    /**
     * Fetches the media items of the specified {@code MediaSet} set and delivers
     * the results to the given {@code MediaFeed} job.
     *
     * @param job   will deliver the results of the fetch operation when
     *              ready.
     * @param at    index of the first item to be retrieved.
     * @param count number of items to be retrieved.
     */
    void loadItemsForSet(MediaFeed job, MediaSet set, int at, int count);

    void refresh(MediaFeed job, String[] databaseUris);

    String[] getDatabaseUris();

    /**
     * The meaning of operation and params is left to each implementation.
     */
    boolean performOperation(int operation, ArrayList<MediaBucket> selections,
                             Object params);

    void shutdown();

    DiskCache getThumbnailCache();
}

/*
 * LRU cache whose entries also expire a fixed time after being stored. Each value is wrapped in an
 * Entry stamped with its store time, and get reports an expired entry as missing. A read-write
 * lock guards the underlying LruCache: get takes the read lock, while put, remove and evictAll
 * take the write lock.
 */
package com.obtazo.curry.util.cache;

import com.obtazo.curry.util.LruCache;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TimeLruCache<K, V> {
    private final LruCache lruCache;

    private class Entry {
        private final V value;
        private final long createTime;

        public Entry(V value) {
            this.value = value;
            this.createTime = System.currentTimeMillis();
        }

        public boolean isExpire() {
            // Strictly greater, so an entry stored at 1000 with a 500 ms duration still counts as
            // fresh at 1500 and expires at 1501.
            return System.currentTimeMillis() > createTime + durationInMilli;
        }
    }

    private final long durationInMilli;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();

    public TimeLruCache(int maxSize, long durationInMilli) {
        this.durationInMilli = durationInMilli;
        this.lruCache = new LruCache(maxSize);
    }

    public void evictAll() {
        writeLock.lock();
        try {
            lruCache.evictAll();
        } finally {
            writeLock.unlock();
        }
    }

    public V get(K key) {
        readLock.lock();
        try {
            Entry entry = (Entry) lruCache.get(key);
            if (entry == null) {
                return null;
            }
            // Expired entries are only reported as missing here, not removed from the cache.
            if (entry.isExpire()) {
                return null;
            }
            return entry.value;
        } finally {
            readLock.unlock();
        }
    }

    public void put(K key, V value) {
        writeLock.lock();
        try {
            lruCache.put(key, new Entry(value));
        } finally {
            writeLock.unlock();
        }
    }

    public void remove(K key) {
        writeLock.lock();
        try {
            lruCache.remove(key);
        } finally {
            writeLock.unlock();
        }
    }
}

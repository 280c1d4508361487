/*
 * Creates thread pools and single-thread executors whose threads are named after a caller-given
 * prefix. Each factory method gets its threads from namedThreadFactory, which wraps the platform
 * default factory and gives every thread a number from a counter that belongs to that one
 * executor. The two sized pools share one builder, which sets the core size equal to the maximum
 * and uses an unbounded queue; whether idle threads may time out is then decided per pool.
 */
package com.obtazo.curry.util;

import android.support.annotation.NonNull;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ExecutorFactory {
	/**
	 * Idle threads time out, so an idle pool keeps no threads alive.
	 */
	public static ExecutorService newMaxThreadPool(String namePrefix, int maxThreadSize) {
		ThreadPoolExecutor t = createThreadPoolExecutor(namePrefix, 0, maxThreadSize);
		// Turned on here whatever the min-below-max check in createThreadPoolExecutor decided, so
		// this pool always lets idle threads end.
		t.allowCoreThreadTimeOut(true);
		return t;
	}
	
	/**
	 * minThreadSize is never used as a thread count; it only decides timeout, e.g. (p, 2, 4) gives
	 * four core threads that may end when idle, while (p, 4, 4) keeps its threads alive.
	 */
	public static ExecutorService newRangeThreadPool(String namePrefix, int minThreadSize, int maxThreadSize) {
		return createThreadPoolExecutor(namePrefix, minThreadSize, maxThreadSize);
	}

	public static ExecutorService newSingleThreadExecutor(String namePrefix) {
		ThreadFactory namedThreadFactory = namedThreadFactory(namePrefix);
		return Executors.newSingleThreadExecutor(namedThreadFactory);
	}

	public static ScheduledExecutorService newSingleThreadScheduledExecutor(String namePrefix) {
		ThreadFactory namedThreadFactory = namedThreadFactory(namePrefix);		
		return Executors.newSingleThreadScheduledExecutor(namedThreadFactory);
	}

	@NonNull
	private static ThreadPoolExecutor createThreadPoolExecutor(String namePrefix, int minThreadSize, int maxThreadSize) {
		ThreadFactory namedThreadFactory = namedThreadFactory(namePrefix);
		// The queue is unbounded, so tasks are never rejected for capacity. Core size equals the
		// maximum so the pool grows to maxThreadSize; when the range is open, idle threads end after 60 seconds.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreadSize, maxThreadSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), namedThreadFactory);
		executor.allowCoreThreadTimeOut(minThreadSize < maxThreadSize);
		return executor;
	}

	private static ThreadFactory namedThreadFactory(@NonNull String namePrefix) {
		// The prefix becomes part of the format string, so the first thread is named prefix-0, the
		// next prefix-1, and so on.
		final String nameFormat = namePrefix + "-%d";
		final ThreadFactory backingThreadFactory = Executors.defaultThreadFactory();
		// Each call makes a new counter, so every executor numbers its threads from zero;
		// AtomicLong keeps the numbers distinct when threads are created concurrently.
		final AtomicLong count = new AtomicLong(0);

		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				// The default factory supplies non-daemon threads at normal priority; only the
				// name is changed here.
				Thread thread = backingThreadFactory.newThread(runnable);
				// Locale.ROOT keeps the number in ASCII digits whatever the device locale is.
				thread.setName(String.format(Locale.ROOT, nameFormat, count.getAndIncrement()));
				return thread;
			}
		};
	}
}

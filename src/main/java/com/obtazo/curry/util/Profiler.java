/*
 * Keeps named stopwatches in a concurrent map. start stores the time as both the first and the
 * last mark, and step logs the milliseconds since the last mark and then moves it. stop logs a
 * final "end" step and then the total since start. A tag must be started before step or stop,
 * otherwise they only warn.
 */
package com.obtazo.curry.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Profiler {
	private static final String DEFAULT_TAG = "Curry";
	static Map<String, Record> timers = new ConcurrentHashMap<>();
	public static boolean isProfiing = false;
	private static Logger debugLogger = Logger.getInstance(Profiler.class);

	public static void start() {
		start(DEFAULT_TAG);
	}

	public static void start(final String tag) {
		// Set here and never reset in this class; RemoteAccessLogFactory reads it.
		isProfiing = true;
		Record r = new Record();
		r.t0 = r.t1 = System.currentTimeMillis();
		timers.put(tag, r);
		debugLogger.debug(tag + ":begin++++++++++");
	}

	public static void step(final String msg) {
		step(DEFAULT_TAG, msg);
	}

	public static void step(final String tag, final String msg) {
		Record r = timers.get(tag);
		if (r == null) {
			debugLogger.warn(tag + " not found");
			return;
		}
		long now = System.currentTimeMillis();
		debugLogger.debug(tag + ":" + msg + " " + (now - r.t1));
		r.t1 = now;
	}

	public static void stop() {
		stop(DEFAULT_TAG);
	}

	public static void stop(final String tag) {
		step(tag, "end");

		Record r = timers.get(tag);
		if (r == null) {
			debugLogger.warn(tag + " not found");
			return;
		}
		debugLogger.debug(tag + ":total++++++++++ " + (r.t1 - r.t0));
	}

	static class Record {
		long t0;
		long t1;
	}
}

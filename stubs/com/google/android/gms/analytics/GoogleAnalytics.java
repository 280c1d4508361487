/*
 * Stand-in for Google Analytics of Google Play services. The only analytics Maven Central serves,
 * play-services-analytics 8.4.0, needs basement 8.4.0 and fails at run time beside the basement
 * 16.0.1 that auth brings. Analytics' servers can't be reached here, so nothing is sent: the
 * instance only keeps the trackers the app creates.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	private GoogleAnalytics() {
	}

	/**
	 * The tracker for trackingId ("UA-…"), created on the first call.
	 */
	public synchronized Tracker newTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker();
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}
}

/*
 * Stand-in for the Google Analytics tracker of Google Play services (see GoogleAnalytics): the
 * tracker of one tracking id, which sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

	Tracker() {
	}
}

/*
 * Stand-in for the AdColony 2 ad SDK, which Maven Central does not serve and whose ad service can't be
 * reached here. It keeps the listeners the app registers and answers as the service does when it has no
 * ad to offer: every zone stays without an ad, and a shown ad finishes at once without playing.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdColony {

	/** The status of a configured zone that has no ad ready. */
	static final String STATUS_NO_AD = "loading";

	private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new CopyOnWriteArrayList<>();
	private static final List<AdColonyV4VCListener> v4vcListeners = new CopyOnWriteArrayList<>();
	private static String customId;
	private static String[] zoneIds = new String[0];
	private static boolean paused;

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		AdColony.zoneIds = zoneIds.clone();
	}

	public static void setCustomID(String customId) {
		AdColony.customId = customId;
	}

	/** "invalid" for a zone that was not configured; otherwise the zone has no ad ready. */
	public static String statusForZone(String zoneId) {
		for (String configured : zoneIds) {
			if (configured.equals(zoneId)) {
				return STATUS_NO_AD;
			}
		}
		return "invalid";
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		availabilityListeners.add(listener);
	}

	public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		availabilityListeners.remove(listener);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		v4vcListeners.add(listener);
	}

	public static void removeV4VCListener(AdColonyV4VCListener listener) {
		v4vcListeners.remove(listener);
	}

	public static void resume(Activity activity) {
		paused = false;
	}

	public static void pause() {
		paused = true;
	}
}

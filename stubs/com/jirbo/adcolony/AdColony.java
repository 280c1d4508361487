/*
 * Stand-in for the AdColony 2 ad SDK, which Maven Central does not serve and whose ad service can't be
 * reached here. It answers as the service does when it has no ad to offer: every zone stays without an
 * ad, so no listener the app registers is ever called, and a shown ad finishes at once without playing.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {

	/** The status of a configured zone that has no ad ready. */
	static final String STATUS_NO_AD = "loading";

	private static String[] zoneIds = new String[0];

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		AdColony.zoneIds = zoneIds.clone();
	}

	public static void setCustomID(String customId) {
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
	}

	public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
	}

	public static void removeV4VCListener(AdColonyV4VCListener listener) {
	}

	public static void resume(Activity activity) {
	}

	public static void pause() {
	}
}

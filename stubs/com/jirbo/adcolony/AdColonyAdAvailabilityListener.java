/*
 * Stand-in for the AdColony 2 ad SDK (see AdColony).
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {

	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}

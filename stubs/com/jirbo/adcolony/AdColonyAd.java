/*
 * Stand-in for the AdColony 2 ad SDK (see AdColony): one attempt to show an ad.
 */
package com.jirbo.adcolony;

public class AdColonyAd {
}

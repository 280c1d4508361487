/*
 * Stand-in for the AdColony 2 ad SDK (see AdColony): the reward for a watched rewarded video. The
 * stand-in has no ad to play, so it never hands one out.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

	private final boolean success;
	private final String name;

	AdColonyV4VCReward(boolean success, String name) {
		this.success = success;
		this.name = name;
	}

	public boolean success() {
		return success;
	}

	public String name() {
		return name;
	}
}

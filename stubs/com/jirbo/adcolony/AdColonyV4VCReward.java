/*
 * Stand-in for the AdColony 2 ad SDK (see AdColony): the reward for a watched rewarded video. The
 * stand-in has no ad to play, so it never hands one out; the app reads these two members of one.
 */
package com.jirbo.adcolony;

public abstract class AdColonyV4VCReward {

	public abstract boolean success();

	public abstract String name();
}

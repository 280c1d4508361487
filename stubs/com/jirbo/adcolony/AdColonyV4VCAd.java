/*
 * Stand-in for the AdColony 2 ad SDK (see AdColony): a rewarded ("virtual currency") video. With no ad
 * to offer, show() plays nothing: the listener hears that the attempt finished unshown for lack of an
 * ad, and no reward is given.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {

	private AdColonyAdListener listener;
	private boolean confirmationDialog = true;
	private boolean resultsDialog = true;

	public AdColonyV4VCAd withConfirmationDialog(boolean show) {
		this.confirmationDialog = show;
		return this;
	}

	public AdColonyV4VCAd withResultsDialog(boolean show) {
		this.resultsDialog = show;
		return this;
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		if (listener != null) {
			listener.onAdColonyAdAttemptFinished(this);
		}
	}
}

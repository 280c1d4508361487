package com.obtazo.curry.android.service;

public class Backoff {

	private static final int MAX_DELAYED_SECS = 30 * 64;

	private int currentDelaySecs = 30;
	
	private int successCount = 0;

	private long lastIncreaseTime = -1;

	/**
	 * @return true if success
	 */
	public boolean increase(long now) {
		if (lastIncreaseTime != -1 && ((now - lastIncreaseTime) < (currentDelaySecs * 1000))) {
			return false;
		}

		lastIncreaseTime = now;

		if (currentDelaySecs >= MAX_DELAYED_SECS) {
			return true;
		}

		if (successCount == 1) {
			currentDelaySecs *= 2;
			successCount = 0;
		} else {
			successCount += 1;
		}

		return true;
	}

	public long nextHearbeatDelay() {
		return currentDelaySecs * 1000;
	}

	public void reset() {
		this.currentDelaySecs = 30;
		this.lastIncreaseTime = -1;
		this.successCount = 0;
	}

	@Override
	public String toString() {
		return "Backoff [currentDelaySecs=" + currentDelaySecs
				+ ", successCount=" + successCount + ", lastIncreaseTime="
				+ lastIncreaseTime + "]";
	}
	
}

package com.obtazo.curry.util;

/**
 * A restartable deadline, not android.os.CountDownTimer. A new timer is already up, so the first
 * check lets the guarded work run; restart starts a full period from now.
 */
public class CountDownTimer {

	private final long durationMillis;
	private long deadline = 0;

	private CountDownTimer(long durationMillis) {
		this.durationMillis = durationMillis;
	}

	public static CountDownTimer minute(int minutes) {
		return new CountDownTimer(minutes * 60000L);
	}

	public static CountDownTimer second(int seconds) {
		return new CountDownTimer(seconds * 1000L);
	}

	public synchronized boolean isTimeUp() {
		return System.currentTimeMillis() >= deadline;
	}

	public synchronized void restart() {
		deadline = System.currentTimeMillis() + durationMillis;
	}
}

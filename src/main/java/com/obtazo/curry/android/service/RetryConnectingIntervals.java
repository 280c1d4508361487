/*
 * Hands out retry delays 3, 5, 5, 10, 10, 20, 30 in turn, then repeats 30 until reset; both
 * methods are synchronized.
 */
package com.obtazo.curry.android.service;

public class RetryConnectingIntervals {
	
	private final int[] intervals = {3, 5, 5, 10, 10, 20, 30};
	
	private int index = 0;

	public synchronized int next() {
		int value = 0;
		if(index < intervals.length) {
			value = intervals[index];
			index ++;
		} else {
			value = intervals[intervals.length - 1];
		}
		return value;
	}
	
	public synchronized void reset() {
		index = 0;
	}
	
}

package com.obtazo.future;

/**
 * Where futures run their work: add and addDelayed run tasks on the loop thread, addAsync off it.
 */
public interface EventLoop {

	void add(Runnable task);

	void addAsync(Runnable task);

	void addDelayed(long milliseconds, Runnable task);

	/**
	 * Throws with the given reason unless called on the loop thread.
	 */
	void enforceThread(String reason);
}

package com.obtazo.future;

/**
 * Receives the errors no future chain dealt with.
 */
public interface ExceptionHandler {

	/**
	 * oldEx was replaced by newEx before anyone could consume it.
	 */
	void handleMasked(Exception oldEx, Exception newEx);

	/**
	 * The error reached the end of a chain without being consumed.
	 */
	void handleUncaught(Exception e);
}

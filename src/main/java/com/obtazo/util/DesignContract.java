/*
 * Contract checks that throw when a condition is false. Preconditions raise
 * IllegalArgumentException; postconditions and invariants, which delegate to postCondition, raise
 * IllegalStateException.
 */
package com.obtazo.util;

/**
 * Design by contract check point.
 */
public final class DesignContract {

	public static boolean invariant(boolean statement) {
		return postCondition(statement);
	}

	public static boolean invariant(boolean statement, String message) {
		return postCondition(statement, message);
	}

	/**
	 * Returns true on success, so the check can sit inside an expression such as an assert
	 * statement.
	 */
	public static boolean postCondition(boolean statement) {
		if (!statement) {
			throw new IllegalStateException();
		}
		return true;
	}

	public static boolean postCondition(boolean statement, String message) {
		if (!statement) {
			throw new IllegalStateException(message);
		}
		return true;
	}

	public static void preCondition(boolean statement) {
		if (!statement) {
			throw new IllegalArgumentException();
		}
	}

	public static void preCondition(boolean statement, String errorMessage) {
		if (!statement) {
			throw new IllegalArgumentException(errorMessage);
		}
	}
}

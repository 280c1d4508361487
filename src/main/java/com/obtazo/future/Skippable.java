/*
 * Common type for anything whose pending work can be skipped in one call.
 */
package com.obtazo.future;

public interface Skippable {

	void skipAll();
}

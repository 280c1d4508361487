package com.obtazo.future;

/**
 * Turns an input into a result. Inside a future chain an exception thrown here fails the next
 * future.
 */
public interface Function<I, O> {

	O apply(I input) throws Exception;
}

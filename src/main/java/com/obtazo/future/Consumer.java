package com.obtazo.future;

/**
 * Takes a value and returns nothing. Unlike java.util.function.Consumer it may throw any
 * Exception; inside a future chain the exception fails the next future.
 */
public interface Consumer<T> {

	void accept(T input) throws Exception;
}

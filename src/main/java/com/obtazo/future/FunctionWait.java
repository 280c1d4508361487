package com.obtazo.future;

/**
 * Like {@link Function}, but the result arrives later through the returned future.
 */
public interface FunctionWait<I, O> {

	IFuture<O> apply(I input) throws Exception;
}

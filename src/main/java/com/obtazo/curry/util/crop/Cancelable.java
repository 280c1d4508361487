package com.obtazo.curry.util.crop;

import java.util.concurrent.ExecutionException;

/**
 * A pending result that can be cancelled, waited for or read.
 */
public interface Cancelable<T> {
    /**
     * Requests cancellation of this object.
     *
     * @return {@code true} if the request gets cancelled, {@code false} if not.
     */
    boolean requestCancel();

    /**
     * Waits for the current request to finish.
     *
     * @throws InterruptedException
     *             if the current thread is interrupted while waiting.
     */
    void await() throws InterruptedException;

    /**
     * Throws the same checked exceptions as Future.get.
     */
    T get() throws InterruptedException, ExecutionException;
}

/*
 * Completion callback. success() maps the raw result with the ResultMapper and passes it to
 * onSuccess, while fail() passes an exception to onFailure. Both run the handler under the
 * invoker's lock, then count down a one-shot latch that releases waitComplete, so later calls
 * still run handlers but do not affect waiting.
 */
package com.obtazo.curry.client;

import com.obtazo.curry.client.mapper.ResultMapper;

import java.util.concurrent.CountDownLatch;

public abstract class Invoker<T> {

	private final ResultMapper<T> mapper;
	private final CountDownLatch latch = new CountDownLatch(1);

	public Invoker(final ResultMapper<T> mapper) {
		this.mapper = mapper;
	}

	public abstract void onSuccess(final T rs);

	public abstract void onFailure(final Exception e);

	public final void fail(final Exception e) {
		synchronized (this) {
			onFailure(e);
		}
		latch.countDown();
	}

	public final void success(final Object rs) {
		synchronized (this) {
			onSuccess(mapper.map(rs));
		}
		latch.countDown();
	}
	public void waitComplete() throws InterruptedException {
		latch.await();
	}
}

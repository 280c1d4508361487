/*
 * A built request handle that sends synchronously or asynchronously, or drops its cached response.
 */
package com.obtazo.volley.request;

import com.obtazo.future.IFuture;

import java.util.concurrent.Future;

public interface Requestable<T> {
	Future<T> request();

	IFuture<T> requestAsync();

	void invalidateCache();
}

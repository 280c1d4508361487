/*
 * EventLoop for Android. Plain and delayed tasks run on the main thread through a Handler bound to
 * the main Looper. Background tasks run on AsyncTask or on a fixed thread pool, chosen once at
 * construction. enforceThread checks that the caller is on the main thread.
 */
package com.obtazo.future.android;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.obtazo.future.EventLoop;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AndroidEventLoop implements EventLoop {

	/**
	 * Bound to the main Looper explicitly, so the loop can be built from any thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	// !!executor would be null!! when threadPoolSize <= 0
	private final Executor executor;
	
	public static AndroidEventLoop asyncTask() {
		return new AndroidEventLoop(0);
	}
	
	public static AndroidEventLoop pool(int threadPoolSize) {
		// Zero or negative would select the AsyncTask path without notice, so it is rejected here;
		// asyncTask() is the way to get that path.
		if (threadPoolSize <= 0) {
			throw new IllegalArgumentException("threadPoolSize must > 0");
		}
		
		return new AndroidEventLoop(threadPoolSize);
	}
	
	private AndroidEventLoop(int threadPoolSize) {
		if (threadPoolSize <= 0) {
			this.executor = null;
		} else {
			this.executor = Executors.newFixedThreadPool(threadPoolSize);
		}
	}
	
	@Override
	public void add(Runnable task) {
		handler.post(task);
	}

	@Override
	public void addAsync(final Runnable task) {
		Executor taskExecutor = executor;
		
		if (taskExecutor == null) {
			// use android AsyncTask
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					task.run();
					return null;
				};
				
			}.execute();
		} else {
			// use executor pool
			taskExecutor.execute(task);
		}
	}

	@Override
	public void addDelayed(long milliseconds, Runnable task) {
		handler.postDelayed(task, milliseconds);
	}

	@Override
	public void enforceThread(String reason) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException(reason);
		}
	}
}

/*
 * Binds the future helpers to one EventLoop and one ExceptionHandler. Each method gets a Completer
 * from createCompleter, arranges for it to complete (on the async path, after a delay, or at once)
 * and returns its future. wait joins several futures by writing each result into an index-matched
 * slot of a shared list.
 */
package com.obtazo.future;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class FutureContext implements CompleterFactory {
	
	private final EventLoop eventLoop;
	private final ExceptionHandler exceptionHandler;
	
	public FutureContext(EventLoop eventLoop, ExceptionHandler exceptionHandler) {
		this.eventLoop = eventLoop;
		this.exceptionHandler = exceptionHandler;
	}

	/**
	 * Returns the future at once. The callable runs later on the loop's async path, and any
	 * Exception it throws completes the future with that error instead of a value.
	 */
	public <R> IFuture<R> async(final Callable<R> callable) {
		final Completer<R> completer = createCompleter();
		eventLoop.addAsync(new Runnable() {
			
			@Override
			public void run() {
				R result;
				try {
					result = callable.call();
				} catch (Exception e) {
					completer.completeError(e);
					return;
				}
				// Kept outside the try, so an exception raised while completing is not reported as
				// the callable's own failure.
				completer.complete(result);
			}
		});

		return completer.getFuture();
	}
	
	@Override
	public <R> Completer<R> createCompleter() {
		return new Completer<R>(this);
	}

	public IFuture<Void> delayed(long milliseconds) {
		final Completer<Void> completer = createCompleter();
		// Completes with null when the loop fires the delayed task; e.g. delayed(500) resolves
		// about 500 ms after scheduling.
		eventLoop.addDelayed(milliseconds, new Runnable() {
			
			@Override
			public void run() {
				completer.complete(null);
			}
		});
		
		return completer.getFuture();
	}

	public <R> FunctionWait<R, R> delayedFunction(final long milliseconds) {
		return new FunctionWait<R, R>() {

			@Override
			public IFuture<R> apply(R input) {
				// Each call waits for a fresh delay, then maps it through a FunctionValue built
				// from the same input.
				return FutureContext.this.delayed(milliseconds).map(new FunctionValue<R>(input));
			}
		};
	}

	public <R> IFuture<R> error(Exception e) {
		Completer<R> completer = createCompleter();
		completer.completeError(e);
		
		return completer.getFuture();
	}

	public void eventLoop(Runnable task) {
		eventLoop.add(task);
	}	
	
	public EventLoop getEventLoop() {
		return eventLoop;
	}

	public ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public <R> IFuture<R> value(R result) {
		Completer<R> completer = createCompleter();
		completer.complete(result);
		return completer.getFuture();
	}

	public IFuture<List<Object>> wait(IFuture... futures) {
		final Completer<List<Object>> completer = createCompleter(); 
		final List<Object> results = new ArrayList<Object>(futures.length);
		
		// the completer marks slots whose result has not arrived yet
		for(IFuture future : futures) {
			results.add(completer);
		}

		for(int i = 0; i < futures.length; i++) {
			final int index = i;
			futures[i].map(new Function<Object, Void>() {

				@Override
				public Void apply(Object input) {
					// Once the combined future is complete, from an error or from every slot
					// filling, later callbacks change nothing.
					if (!completer.isComplete()) {
						results.set(index, input);
						
						boolean allDone = true;
						// The sentinel is the completer rather than null, so a null result still
						// counts as arrived. With three futures and only the second done, the list
						// is [completer, x, completer] and stays pending.
						for(Object result : results) {
							allDone &= (result != completer);
						}
						if (allDone) {
							completer.complete(results);
						}
					}
					return null;
				}
			}).mapError(Exception.class, new Function<Exception, Object>() {
				
				@Override
				public Object apply(Exception input) {
					// The first failure becomes the combined error; later ones are dropped.
					if (!completer.isComplete()) {
						completer.completeError(input);
					}						
					return null;
				}
			});
		}
		
		return completer.getFuture();
	}
}

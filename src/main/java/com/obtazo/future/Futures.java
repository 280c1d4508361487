/*
 * Static entry point that forwards every call to one shared FutureContext held in an
 * AtomicReference. Until init runs, the reference holds a placeholder context whose event loop
 * throws IllegalStateException from every method, so calls such as async, delayed or eventLoop
 * fail fast. init swaps in the real context only while the placeholder is still there.
 * getCompleterFactory refuses to hand out the placeholder at all.
 */
package com.obtazo.future;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Useage: <br/><br/>
 * 1. use {@link #init(EventLoop, ExceptionHandler)} to set up default {@link EventLoop} and {@link ExceptionHandler}.<br/>
 * 2. use {@link #createCompleter()} to get {@link Completer} for Async  implementation.<br/>
 */
public class Futures {

	private static final EventLoop eventLoopSetupCheck = new EventLoop() {
		
		@Override
		public void add(Runnable task) {
			throw new IllegalStateException("Futures not init yet");
		}

		@Override
		public void addAsync(Runnable task) {
			throw new IllegalStateException("Futures not init yet");			
		}

		@Override
		public void addDelayed(long milliseconds, Runnable task) {
			throw new IllegalStateException("Futures not init yet");			
		}

		@Override
		public void enforceThread(String reason) {
			throw new IllegalStateException("Futures not init yet");
		}
	};
	/**
	 * Handler of the placeholder context: masked exceptions are printed to standard error and
	 * uncaught ones are dropped.
	 */
	private static final ExceptionHandler defaultExceptionHandler = new ExceptionHandler() {
		
		@Override
		public void handleMasked(final Exception oldEx, Exception newEx) {
			System.err.println("exception - '" + oldEx.getMessage() + "' is masked by new one - '" + newEx + "'");
		}
		
		@Override
		public void handleUncaught(Exception ignore) {
		}
	};
	
	private static final FutureContext checkFutureContext = new FutureContext(eventLoopSetupCheck, defaultExceptionHandler); 
	private static final AtomicReference<FutureContext> futureContextRef = new AtomicReference<FutureContext>(checkFutureContext);

	public static <R> IFuture<R> async(final Callable<R> callable) {
		return futureContextRef.get().async(callable);
	}

	/**
	 * get a new Completer.
	 */
	public static <R> Completer<R> createCompleter() {
		// Works before init too, but the Completer is then tied to the placeholder context.
		return futureContextRef.get().createCompleter();
	}

	public static IFuture<Void> delayed(long milliseconds) {
		return futureContextRef.get().delayed(milliseconds);
	}
	/**
	 * Delay Function
	 */
	public static <R> FunctionWait<R, R> delayedFunction(final long milliseconds) {
		return futureContextRef.get().delayedFunction(milliseconds);
	}

	/**
	 * create an Error IFuture
	 */
	public static <R> IFuture<R> error(Exception e) {
		return futureContextRef.get().error(e);
	}

	/**
	 * run task on the event loop
	 */
	public static void eventLoop(Runnable task) {
		futureContextRef.get().eventLoop(task);
	}

	
	public static CompleterFactory getCompleterFactory() {
		FutureContext futureContext = futureContextRef.get();
		// Identity check against the placeholder, which only init replaces.
		if(checkFutureContext == futureContext){
			throw new IllegalStateException("Futures not init yet");
		}
		return futureContext;
	}
	
	public static void init(EventLoop eventLoop, ExceptionHandler exceptionHandler) {
		// compareAndSet does nothing when a context is already installed, so a second init leaves
		// the first EventLoop and ExceptionHandler in place.
		futureContextRef.compareAndSet(checkFutureContext, new FutureContext(eventLoop, exceptionHandler));
	}

	public static <R> IFuture<R> value(final R value) {
		return futureContextRef.get().value(value);
	}

	/** 
	 * wait all futures, and provide List of Object in same sequence of futures onDone
	 */
	public static IFuture<List<Object>> wait(final IFuture... futures) {
		return futureContextRef.get().wait(futures);
	}
}

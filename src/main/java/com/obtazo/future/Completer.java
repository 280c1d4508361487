package com.obtazo.future;

import java.util.ArrayList;
import java.util.List;

/**
 * The writing side of one future: complete or completeError gives it its outcome, getFuture the
 * reading side. Each call on the future (map, consume, ...) registers a stage and answers the
 * future of a new Completer that the stage completes, so a chain is a tree of completers.
 * <p>
 * Stages never run inside complete or completeError: the outcome is handed to the context's
 * event loop, which runs the stages in the order they were registered. A stage registered after
 * that runs in a task of its own.
 * <p>
 * An outcome is a value, an error, or consumed: consumeError turns an error it takes into
 * consumed, which runs only whenComplete tasks and passes on down the chain like an error. An
 * error that reaches a future with no stage goes to {@link ExceptionHandler#handleUncaught}.
 */
public final class Completer<T> {

	private enum State {
		PENDING, VALUE, ERROR, CONSUMED
	}

	private final FutureContext context;
	private final Future future = new Future();

	// all guarded by this
	private State state = State.PENDING;
	private T value;
	private Exception error;
	private boolean dispatched;
	private boolean skipped;
	private final List<Stage> stages = new ArrayList<Stage>();

	Completer(FutureContext context) {
		this.context = context;
	}

	/**
	 * Only the first outcome counts: a value given after it is dropped.
	 */
	public void complete(T result) {
		settle(State.VALUE, result, null);
	}

	/**
	 * Only the first outcome counts. An error given after an error goes to
	 * {@link ExceptionHandler#handleMasked}; one given after a value is dropped.
	 */
	public void completeError(Exception e) {
		settle(State.ERROR, null, e);
	}

	public IFuture<T> getFuture() {
		return future;
	}

	public synchronized boolean isComplete() {
		return state != State.PENDING;
	}

	private void completeConsumed() {
		settle(State.CONSUMED, null, null);
	}

	private void settle(State newState, T newValue, Exception newError) {
		Exception oldError = null;
		boolean first = false;
		synchronized (this) {
			if (state == State.PENDING) {
				state = newState;
				value = newValue;
				error = newError;
				first = true;
			} else {
				oldError = error;
			}
		}
		if (first) {
			context.getEventLoop().add(new Runnable() {

				@Override
				public void run() {
					dispatch();
				}
			});
		} else if (oldError != null && newError != null) {
			context.getExceptionHandler().handleMasked(oldError, newError);
		}
	}

	/**
	 * Runs on the event loop once the outcome is set.
	 */
	private void dispatch() {
		List<Stage> toRun;
		synchronized (this) {
			dispatched = true;
			if (skipped) {
				return;
			}
			toRun = new ArrayList<Stage>(stages);
		}
		if (toRun.isEmpty() && state == State.ERROR) {
			context.getExceptionHandler().handleUncaught(error);
		}
		for (Stage stage : toRun) {
			stage.run();
		}
	}

	private void addStage(final Stage stage) {
		boolean runNow;
		synchronized (this) {
			stages.add(stage);
			runNow = dispatched;
		}
		if (runNow) {
			context.getEventLoop().add(new Runnable() {

				@Override
				public void run() {
					// skipAll may have come before or after the stage was added
					synchronized (Completer.this) {
						if (skipped) {
							return;
						}
					}
					stage.run();
				}
			});
		}
	}

	/**
	 * Stops this future and every future chained from it: no stage runs any more, and their
	 * completers take outcomes without reporting anything.
	 */
	private void skip() {
		List<Stage> toSkip;
		synchronized (this) {
			skipped = true;
			toSkip = new ArrayList<Stage>(stages);
		}
		for (Stage stage : toSkip) {
			stage.downstream.skip();
		}
	}

	/**
	 * Passes the outcome of source to target, as flatMap does with the future its function
	 * returns.
	 */
	private static <V> void follow(IFuture<V> source, final Completer<? super V> target) {
		@SuppressWarnings("unchecked")
		final Completer<V> sourceCompleter = ((Completer<V>.Future) source).owner();
		sourceCompleter.addStage(sourceCompleter.new Stage(target) {

			@Override
			void onValue(V input) {
				target.complete(input);
			}
		});
	}

	/**
	 * One callback registered on the future. By default an error or a consumed outcome passes on to
	 * downstream unchanged, and anything the callback throws fails downstream.
	 */
	private abstract class Stage {

		final Completer<?> downstream;

		Stage(Completer<?> downstream) {
			this.downstream = downstream;
		}

		final void run() {
			try {
				switch (state) {
				case VALUE:
					onValue(value);
					break;
				case ERROR:
					onError(error);
					break;
				default:
					onConsumed();
				}
			} catch (Exception e) {
				downstream.completeError(e);
			}
		}

		abstract void onValue(T input) throws Exception;

		void onError(Exception e) throws Exception {
			downstream.completeError(e);
		}

		void onConsumed() {
			downstream.completeConsumed();
		}
	}

	private final class Future implements IFuture<T> {

		Completer<T> owner() {
			return Completer.this;
		}

		@Override
		public IFuture<Void> consume(final Consumer<? super T> onDoneConsumer) {
			final Completer<Void> next = context.createCompleter();
			addStage(new Stage(next) {

				@Override
				void onValue(T input) throws Exception {
					onDoneConsumer.accept(input);
					next.complete(null);
				}
			});
			return next.getFuture();
		}

		@Override
		public <E extends Exception> IFuture<T> consumeError(final Class<E> classE, final Consumer<E> onErrorConsumer) {
			final Completer<T> next = context.createCompleter();
			addStage(new Stage(next) {

				@Override
				void onValue(T input) {
					next.complete(input);
				}

				@Override
				void onError(Exception e) throws Exception {
					if (classE.isInstance(e)) {
						onErrorConsumer.accept(classE.cast(e));
						next.completeConsumed();
					} else {
						next.completeError(e);
					}
				}
			});
			return next.getFuture();
		}

		@Override
		public <R> IFuture<R> flatMap(final FunctionWait<? super T, ? extends R> onDone) {
			final Completer<R> next = context.createCompleter();
			addStage(new Stage(next) {

				@Override
				void onValue(T input) throws Exception {
					follow(onDone.apply(input), next);
				}
			});
			return next.getFuture();
		}

		@Override
		public <E extends Exception> IFuture<T> flatMapError(final Class<E> classType, final FunctionWait<E, ? extends T> onError) {
			final Completer<T> next = context.createCompleter();
			addStage(new Stage(next) {

				@Override
				void onValue(T input) {
					next.complete(input);
				}

				@Override
				void onError(Exception e) throws Exception {
					if (classType.isInstance(e)) {
						follow(onError.apply(classType.cast(e)), next);
					} else {
						next.completeError(e);
					}
				}
			});
			return next.getFuture();
		}

		@Override
		public <R> IFuture<R> map(final Function<? super T, ? extends R> onDone) {
			final Completer<R> next = context.createCompleter();
			addStage(new Stage(next) {

				@Override
				void onValue(T input) throws Exception {
					next.complete(onDone.apply(input));
				}
			});
			return next.getFuture();
		}

		@Override
		public <E extends Exception> IFuture<T> mapError(final Class<E> classType, final Function<E, ? extends T> onError) {
			final Completer<T> next = context.createCompleter();
			addStage(new Stage(next) {

				@Override
				void onValue(T input) {
					next.complete(input);
				}

				@Override
				void onError(Exception e) throws Exception {
					if (classType.isInstance(e)) {
						next.complete(onError.apply(classType.cast(e)));
					} else {
						next.completeError(e);
					}
				}
			});
			return next.getFuture();
		}

		@Override
		public IFuture<Void> run(final Runnable task) {
			final Completer<Void> next = context.createCompleter();
			addStage(new Stage(next) {

				@Override
				void onValue(T input) {
					task.run();
					next.complete(null);
				}
			});
			return next.getFuture();
		}

		/**
		 * Like finally: the task runs after a value, an error or a consumed error, and the outcome
		 * passes on unchanged. If the task throws, its exception fails the next future and masks an
		 * error the future had.
		 */
		@Override
		public IFuture<T> whenComplete(final Runnable task) {
			final Completer<T> next = context.createCompleter();
			addStage(new Stage(next) {

				@Override
				void onValue(T input) {
					task.run();
					next.complete(input);
				}

				@Override
				void onError(Exception e) {
					try {
						task.run();
					} catch (RuntimeException newEx) {
						context.getExceptionHandler().handleMasked(e, newEx);
						next.completeError(newEx);
						return;
					}
					next.completeError(e);
				}

				@Override
				void onConsumed() {
					task.run();
					next.completeConsumed();
				}
			});
			return next.getFuture();
		}

		@Override
		public void skipAll() {
			skip();
		}
	}
}

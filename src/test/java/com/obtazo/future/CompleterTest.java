/*
 * TestFutures serves as both event loop and exception handler for a FutureContext. Its add,
 * addAsync and addDelayed only queue the task, and runAll drains the queue, so no callback runs
 * until the test calls runAll, and tasks run in queue order. Errors reaching the handler are
 * recorded in uncaught and masked instead of being thrown. Each test completes a Completer, runs
 * the loop, and compares seen, the log the callbacks append to, with the expected order; the first
 * group covers values and the second covers errors.
 */
package com.obtazo.future;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;

/**
 * Completer and the future it carries, driven through a FutureContext whose loop the test runs by
 * hand.
 */
public class CompleterTest {

	/**
	 * JUnit makes a new instance per test, so the queue and the logs start empty each time.
	 */
	private final TestFutures futures = new TestFutures();
	private final List<Object> seen = new ArrayList<Object>();

	// values through a chain: order, the event loop, whenComplete and skipAll

	@Test
	public void mapFlatMapAndConsumePassTheValueAlongInOrder() {
		// Made by this context, so its callbacks go through the hand-run queue.
		Completer<Integer> completer = futures.completer();
		completer.getFuture()
				.map(i -> i + 1)
				.flatMap(i -> futures.context.value("v" + i))
				.consume(seen::add);

		completer.complete(41);
		// 41 is mapped to 42, flatMap turns it into a future of "v42", and consume logs it; the
		// inner future's delivery is queued during the run and still drained.
		futures.runAll();

		assertEquals(Arrays.asList("v42"), seen);
		assertTrue(futures.uncaught.isEmpty());
	}

	@Test
	public void callbacksRunOnlyOnTheEventLoopInRegistrationOrder() {
		Completer<String> completer = futures.completer();
		IFuture<String> future = completer.getFuture();
		future.consume(s -> seen.add("first " + s));
		future.consume(s -> seen.add("second " + s));

		completer.complete("x");
		assertTrue(completer.isComplete());
		// complete marks the completer at once, but the callbacks only wait on the queue.
		assertTrue(seen.isEmpty());

		futures.runAll();
		// a stage registered after the outcome was delivered still runs, in a task of its own
		future.consume(s -> seen.add("late " + s));
		// Still two entries: the late stage was queued, not run inline.
		assertEquals(2, seen.size());
		futures.runAll();

		assertEquals(Arrays.asList("first x", "second x", "late x"), seen);
	}

	@Test
	public void whenCompleteRunsAfterValueAndPassesItOn() {
		Completer<String> completer = futures.completer();
		completer.getFuture()
				.whenComplete(() -> seen.add("done"))
				.consume(seen::add);

		completer.complete("x");
		futures.runAll();

		// whenComplete runs first and then hands the unchanged value on.
		assertEquals(Arrays.asList("done", "x"), seen);
	}

	@Test
	public void skipAllStopsTheWholeChainBelowTheFuture() {
		// skipped while the flatMap waits for its inner future, as a screen does with a request
		// in flight
		Completer<String> completer = futures.completer();
		final Completer<String> inner = futures.completer();
		completer.getFuture()
				.flatMap(s -> inner.getFuture())
				.whenComplete(() -> seen.add("done"))
				.consume(seen::add);
		completer.complete("x");
		futures.runAll();
		// Skipped after the first stage ran, while flatMap waits on inner, so inner's error
		// reaches no stage and is not reported as uncaught.
		completer.getFuture().skipAll();
		inner.completeError(new IOException("dropped"));
		futures.runAll();
		// a stage added after skipAll is skipped as well
		completer.getFuture().consume(seen::add);
		futures.runAll();

		assertTrue(seen.isEmpty());
		assertTrue(futures.uncaught.isEmpty());

		// skipping a later future leaves the stages above it running
		Completer<String> second = futures.completer();
		IFuture<String> mapped = second.getFuture().map(s -> {
			seen.add("map");
			return s;
		});
		mapped.consume(seen::add);
		// Skipping mapped stops its consume but not the map above it, which still logs "map".
		mapped.skipAll();
		second.complete("y");
		futures.runAll();
		assertEquals(Arrays.asList("map"), seen);
	}

	@Test
	public void onlyTheFirstOutcomeCounts() {
		Completer<String> completer = futures.completer();
		completer.getFuture().consume(seen::add);
		completer.complete("a");
		completer.complete("b");
		// Outcomes after the first are dropped silently: neither handler hears of them.
		completer.completeError(new IOException("late"));
		futures.runAll();

		assertEquals(Arrays.asList("a"), seen);
		assertTrue(futures.uncaught.isEmpty());
		assertTrue(futures.masked.isEmpty());
	}

	// errors through a chain: routing by class, consumed errors, uncaught and masked errors

	@Test
	public void errorSkipsValueStagesAndReachesTheFirstMatchingErrorStage() {
		Completer<String> completer = futures.completer();
		final IOException io = new IOException("io");
		completer.getFuture()
				.map(s -> seen.add("map"))
				.consume(b -> seen.add("consume"))
				.consumeError(IllegalStateException.class, e -> seen.add("wrong class"))
				.consumeError(IOException.class, seen::add)
				.consumeError(Exception.class, e -> seen.add("already consumed"));

		// The map and consume stages are skipped, the IllegalStateException stage does not match,
		// the IOException stage takes the error, and the final Exception stage sees nothing
		// because it was already consumed.
		completer.completeError(io);
		futures.runAll();

		assertEquals(Arrays.<Object>asList(io), seen);
		assertTrue(futures.uncaught.isEmpty());
	}

	@Test
	public void mapErrorAndFlatMapErrorTurnAMatchingErrorIntoAValue() {
		Completer<String> first = futures.completer();
		first.getFuture()
				.mapError(IllegalStateException.class, e -> "wrong class")
				.mapError(IOException.class, e -> "mapped " + e.getMessage())
				.consume(seen::add);
		Completer<String> second = futures.completer();
		second.getFuture()
				.flatMapError(IOException.class, e -> futures.context.value("flat " + e.getMessage()))
				.consume(seen::add);

		// first falls through the non-matching mapError to the IOException one, giving "mapped a";
		// second goes through a future that flatMapError returns, giving "flat b".
		first.completeError(new IOException("a"));
		second.completeError(new IOException("b"));
		futures.runAll();

		assertEquals(Arrays.asList("mapped a", "flat b"), seen);
	}

	@Test
	public void exceptionThrownByACallbackFailsTheNextFuture() {
		Completer<String> completer = futures.completer();
		final IOException thrown = new IOException("thrown");
		completer.getFuture()
				.map(s -> {
					throw thrown;
				})
				.consume(o -> seen.add("consume"))
				.consumeError(IOException.class, seen::add);

		// The exception thrown inside map fails map's future, so consume is skipped and the error
		// stage receives that same instance.
		completer.complete("x");
		futures.runAll();

		assertEquals(Arrays.<Object>asList(thrown), seen);
	}

	@Test
	public void consumedErrorRunsOnlyWhenComplete() {
		Completer<String> completer = futures.completer();
		completer.getFuture()
				.consumeError(IOException.class, e -> seen.add("consumed"))
				.map(s -> seen.add("map"))
				.whenComplete(() -> seen.add("done"))
				.consume(s -> seen.add("consume"));

		completer.completeError(new IOException());
		// After the error is consumed the chain goes on without a value: map and consume are
		// skipped, but whenComplete still runs.
		futures.runAll();

		assertEquals(Arrays.asList("consumed", "done"), seen);
		assertTrue(futures.uncaught.isEmpty());
	}

	@Test
	public void errorThatNobodyConsumesGoesToHandleUncaughtOnce() {
		Exception error = new IOException("lost");
		// An already-failed future; no completer is needed.
		futures.context.error(error)
				.consumeError(IllegalStateException.class, e -> seen.add("wrong class"))
				.whenComplete(() -> seen.add("done"));
		futures.runAll();

		assertEquals(Arrays.asList("done"), seen);
		// The error passes two stages but is reported as uncaught exactly once.
		assertEquals(Arrays.asList(error), futures.uncaught);
	}

	@Test
	public void secondErrorGoesToHandleMasked() {
		Exception first = new IOException("first");
		Exception second = new IOException("second");
		Completer<String> completer = futures.completer();
		completer.getFuture().consumeError(Exception.class, seen::add);
		completer.completeError(first);
		// Unlike a second complete, a second error after an error is not silent: handleMasked gets
		// the pair (first, second).
		completer.completeError(second);
		futures.runAll();

		assertEquals(Arrays.<Object>asList(first), seen);
		assertEquals(1, futures.masked.size());
		assertArrayEquals(new Exception[] { first, second }, futures.masked.get(0));

		// whenComplete is a finally: a task that throws masks the error and passes its own on
		final RuntimeException fromTask = new IllegalStateException("task");
		// The throwing task replaces the error: masked records (first, fromTask), and the next
		// stage receives fromTask.
		futures.context.error(first)
				.whenComplete(() -> {
					throw fromTask;
				})
				.consumeError(Exception.class, seen::add);
		futures.runAll();

		// Index 1, since entry 0 is the first error logged by the earlier chain.
		assertSame(fromTask, seen.get(1));
		assertArrayEquals(new Exception[] { first, fromTask }, futures.masked.get(1));
		assertTrue(futures.uncaught.isEmpty());
	}

	/**
	 * A FutureContext whose event loop only queues tasks until runAll, like a main looper the test
	 * drives by hand, and whose handler records what it gets.
	 */
	private static final class TestFutures implements EventLoop, ExceptionHandler {

		/**
		 * FIFO, which gives registration order.
		 */
		final Deque<Runnable> tasks = new ArrayDeque<Runnable>();
		final List<Exception> uncaught = new ArrayList<Exception>();
		final List<Exception[]> masked = new ArrayList<Exception[]>();
		final FutureContext context = new FutureContext(this, this);

		<T> Completer<T> completer() {
			return context.createCompleter();
		}

		void runAll() {
			Runnable task;
			// Tasks queued while others run are picked up in the same call, so runAll returns only
			// once the queue is empty.
			while ((task = tasks.poll()) != null) {
				task.run();
			}
		}

		@Override
		public void add(Runnable task) {
			tasks.add(task);
		}

		@Override
		public void addAsync(Runnable task) {
			tasks.add(task);
		}

		@Override
		public void addDelayed(long milliseconds, Runnable task) {
			// The delay is ignored; the task just joins the queue.
			tasks.add(task);
		}

		/**
		 * A no-op, because everything runs on the test thread.
		 */
		@Override
		public void enforceThread(String reason) {
		}

		@Override
		public void handleMasked(Exception oldEx, Exception newEx) {
			masked.add(new Exception[] { oldEx, newEx });
		}

		@Override
		public void handleUncaught(Exception e) {
			uncaught.add(e);
		}
	}
}

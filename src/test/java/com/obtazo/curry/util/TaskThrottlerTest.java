/*
 * Replaces the Futures event loop with the static LOOP queue, so callbacks queued by futures run
 * only when runLoop drains it. once registers a task whose future comes from a new Completer kept
 * in started. started.size() therefore counts how many runs the throttler actually began, and each
 * run can be finished by hand.
 */
package com.obtazo.curry.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.obtazo.future.Completer;
import com.obtazo.future.EventLoop;
import com.obtazo.future.ExceptionHandler;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * One run per task name at a time, as the list and draft screens rely on.
 */
public class TaskThrottlerTest {

	/**
	 * Static and shared by every test instance; it is emptied by runLoop after each completion.
	 */
	private static final Deque<Runnable> LOOP = new ArrayDeque<Runnable>();

	private final TaskThrottler throttler = new TaskThrottler();
	private final List<Completer<String>> started = new ArrayList<Completer<String>>();

	@Before
	public void setUp() {
		// All three add methods just queue the task, ignoring any delay, and enforceThread does
		// nothing, so everything runs on the test thread.
		Futures.init(new EventLoop() {
			public void add(Runnable task) { LOOP.add(task); }
			public void addAsync(Runnable task) { LOOP.add(task); }
			public void addDelayed(long milliseconds, Runnable task) { LOOP.add(task); }
			public void enforceThread(String reason) { }
		}, new ExceptionHandler() {
			// Both exception callbacks drop what they get, so an exception passed to the handler
			// leaves no trace in the test.
			public void handleMasked(Exception oldEx, Exception newEx) { }
			public void handleUncaught(Exception e) { }
		});
	}

	private IFuture<Void> once(String name) {
		// The factory runs only when the throttler starts a new run, which is what started counts.
		return throttler.once(name, () -> {
			Completer<String> completer = Futures.createCompleter();
			started.add(completer);
			return completer.getFuture();
		});
	}

	private static void runLoop() {
		while (!LOOP.isEmpty()) {
			LOOP.poll().run();
		}
	}

	@Test
	public void aRunningNameGivesItsFutureUntilTheRunEndsWithValueOrError() {
		IFuture<Void> first = once("list");
		// The same name while its run is open gives back the same future without calling the
		// factory; draft is a separate name and starts its own run, making 2.
		assertSame(first, once("list"));
		once("draft");
		assertEquals(2, started.size());

		List<Object> seen = new ArrayList<Object>();
		first.consume(v -> seen.add("done " + v));
		started.get(0).complete("page");
		// Callbacks run only once the loop is drained. The future is Void, so the consumer sees
		// null rather than page.
		runLoop();
		assertEquals(1, seen.size());
		assertEquals("done null", seen.get(0));

		IFuture<Void> second = once("list");
		assertNotSame(first, second);
		assertEquals(3, started.size());

		second.consumeError(IOException.class, e -> seen.add(e.getMessage()));
		// An error also ends the run, so the next once("list") starts a fourth one.
		started.get(2).completeError(new IOException("offline"));
		runLoop();
		assertEquals("offline", seen.get(1));
		once("list");
		assertEquals(4, started.size());
	}

	@Test
	public void resetStartsANewRunThatTheOldRunsEndDoesNotFree() {
		IFuture<Void> old = once("draft");
		// After reset, the old run's late completion must not free the name: renewed stays current
		// and no third run starts.
		throttler.reset("draft");
		IFuture<Void> renewed = once("draft");
		assertNotSame(old, renewed);
		assertEquals(2, started.size());

		started.get(0).complete("late");
		runLoop();
		assertSame(renewed, once("draft"));
		assertEquals(2, started.size());

		once("list");
		// resetAll forgets every name, so draft and list both start anew: 2 runs, plus list, plus
		// these 2, makes 5.
		throttler.resetAll();
		once("draft");
		once("list");
		assertEquals(5, started.size());
	}
}

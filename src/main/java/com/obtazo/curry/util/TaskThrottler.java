package com.obtazo.curry.util;

import com.obtazo.future.IFuture;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs at most one task per name at a time. While a named task is running, once hands out the
 * future of that run instead of starting the supplier again; when the run ends, with a value or an
 * error, the name is free again. Used from the main thread.
 */
public class TaskThrottler {

	private final Map<String, IFuture<Void>> runningTasks = new HashMap<String, IFuture<Void>>();

	/**
	 * The returned future completes when the task's future does, with null or the task's error.
	 */
	public IFuture<Void> once(String taskName, MoreFutures.Supplier<IFuture<?>> task) {
		IFuture<Void> running = runningTasks.get(taskName);
		if (running != null) {
			return running;
		}
		Release release = new Release(taskName);
		IFuture<Void> throttled = task.supply().<Void>map(ignored -> null).whenComplete(release);
		// An event loop that runs tasks at once may already have ended the run.
		if (!release.done) {
			release.run = throttled;
			runningTasks.put(taskName, throttled);
		}
		return throttled;
	}

	/**
	 * Forgets the running task of that name, so the next once starts a new run. The forgotten run
	 * is not stopped.
	 */
	public void reset(String taskName) {
		runningTasks.remove(taskName);
	}

	public void resetAll() {
		runningTasks.clear();
	}

	private final class Release implements Runnable {
		private final String taskName;
		private IFuture<Void> run;
		private boolean done;

		Release(String taskName) {
			this.taskName = taskName;
		}

		@Override
		public void run() {
			done = true;
			// After a reset, a newer run may hold the name; only this run's entry is removed.
			if (run != null && runningTasks.get(taskName) == run) {
				runningTasks.remove(taskName);
			}
		}
	}
}

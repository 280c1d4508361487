/*
 * Runs a BackgroundRunnable off the main thread: run() puts the task into an intent extra and
 * starts the service, whose worker thread reads it back and calls runInBackground with the service
 * as context.
 */
package com.obtazo.curry.background;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Runs a {@link BackgroundRunnable} on the worker thread of this service.
 */
public class BackgroundIntentService extends IntentService {
	private static final String TASK = "com.obtazo.curry.background.BackgroundIntentService.TASK";
	
	public static void run(Context context, BackgroundRunnable task) {
		Intent intent = new Intent(context, BackgroundIntentService.class);
		intent.putExtra(BackgroundIntentService.TASK, task);
		context.startService(intent);
	}

	public BackgroundIntentService() {
		super("BackgroundIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents without the task extra are ignored.
		if (intent != null && intent.hasExtra(TASK)) {
			BackgroundRunnable task = (BackgroundRunnable) intent.getSerializableExtra(TASK);
			task.runInBackground(this);
		}
	}
}

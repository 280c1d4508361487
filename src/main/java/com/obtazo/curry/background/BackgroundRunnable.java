package com.obtazo.curry.background;

import android.content.Context;

import java.io.Serializable;

/**
 * Run Scheduled task in background
 */
public interface BackgroundRunnable extends Serializable {
	/**
	 * Called on the intent service's worker thread, not the main thread.
	 */
	public void runInBackground(Context context);
}

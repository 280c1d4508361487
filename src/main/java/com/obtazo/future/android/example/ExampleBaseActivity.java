/*
 * Base activity that lazily creates one FutureSession for futures registered through addToSession.
 * In onDestroy it calls purge on that session and drops it before the platform teardown runs.
 */
package com.obtazo.future.android.example;

import android.app.Activity;

import com.obtazo.future.FutureSession;
import com.obtazo.future.IFuture;

class ExampleBaseActivity extends Activity {

	private FutureSession futureSession;
	
	protected final <T> IFuture<T> addToSession(IFuture<T> future) {
		if (futureSession == null) {
			futureSession = new FutureSession();
		}
		
		futureSession.add(future);
		return future;
	}
	@Override
	protected void onDestroy() {
		if (futureSession != null) {
			futureSession.purge();
			futureSession = null;
		}
		super.onDestroy();
	}
	protected final void removeFromSession(IFuture<?> future) {
		if (futureSession != null) {
			futureSession.remove(future);
		}
	}
}

/*
 * Activity that accepts lifecycle listener registration and exposes itself as a plain Activity.
 */
package com.obtazo.curry.lifecycle;

import android.app.Activity;

public interface IManagedActivity {
	public void registerManagedLifecycleListener(ILifecycleListener listener);

	public void unregisterManagedLifecycleListener(ILifecycleListener listener);

	public Activity asActivity();
}

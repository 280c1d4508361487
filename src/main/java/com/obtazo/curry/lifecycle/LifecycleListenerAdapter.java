package com.obtazo.curry.lifecycle;

import android.content.Intent;

/**
 * Does nothing on every lifecycle call; subclasses override only the calls they need.
 */
public abstract class LifecycleListenerAdapter implements ILifecycleListener {

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(ILifecycleListener lifecycleListener, int requestCode, int resultCode, Intent data) {
	}
}

/*
 * Lifecycle callbacks for resume, pause, destroy and activity results, the last also naming which
 * listener it targets.
 */
package com.obtazo.curry.lifecycle;

import android.content.Intent;

public interface ILifecycleListener {
	public void onResume();

	public void onPause();

	public void onDestroy();

	public void onActivityResult(ILifecycleListener lifecycleListener, int requestCode, int resultCode, Intent data);
}

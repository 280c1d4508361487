/*
 * Base fragment that tracks visibility and runs doUpdate on resume; onPause and onResume are
 * final, so subclasses hook in through doOnPause, doOnResume and doUpdate.
 */
package com.obtazo.curry.main;

import com.obtazo.curry.BaseFragment;

public abstract class MainFragment extends BaseFragment {
	protected boolean isVisible;
	protected boolean updateNeeded = true;

	@Override
	public final void onPause() {
		isVisible = false;
		doOnPause();
		super.onPause();
	}

	protected void doOnPause() {
	}

	@Override
	public final void onResume() {
		super.onResume();
		isVisible = true;
		update(false);
		doOnResume();
	}

	protected void doOnResume() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		collapseActionView();
	}

	/**
	 * updateNeeded starts true, so the first resume always updates; force sets it, so update(true)
	 * runs doUpdate even while paused.
	 */
	protected void update(boolean force) {
		if (force) {
			updateNeeded = true;
		}
		if (isVisible || updateNeeded) {
			doUpdate();
			updateNeeded = false;
		}
	}

	protected void doUpdate() {
	}

	public void collapseActionView() {

	}

}

/*
 * Base for screens that play one YouTube video in an embedded player fragment. A subclass sets a
 * layout with the youtubePlayerFragment container, calls initPlayerFragment, supplies getVideoId,
 * and may override showHideOtherViews. When the player enters or leaves fullscreen, or the
 * configuration changes, doLayout toggles the action bar and the container height. A recoverable
 * initialization failure shows a dialog, and its result triggers a fresh initialize.
 */
package com.obtazo.curry.chat;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.R;

public abstract class BaseYoutubeFragmentActivity extends BaseActivity {
	private YouTubePlayerSupportFragment youtubeFragment;
	private LinearLayout youtubePlayerFragment;
	/**
	 * Last fullscreen state the player reported; doLayout reads it, including on configuration
	 * changes.
	 */
	private boolean isFullscreen;

	private final YouTubePlayer.OnFullscreenListener onFullscreenListener = new YouTubePlayer.OnFullscreenListener() {
		@Override
		public void onFullscreen(boolean _isFullscreen) {
			isFullscreen = _isFullscreen;
			doLayout();
		}
	};

	private final YouTubePlayer.OnInitializedListener onInitializedListener = new YouTubePlayer.OnInitializedListener() {
		@Override
		public void onInitializationFailure(YouTubePlayer.Provider arg0, YouTubeInitializationResult errorReason) {
			if (errorReason.isUserRecoverableError()) {
				// The request code returns to onLoggedInActivityResult, which initializes again.
				errorReason.getErrorDialog(BaseYoutubeFragmentActivity.this, ChattingRequestCode.UPDATE_YOUTUBE.ordinal()).show();
			} else {
				String errorMessage = String.format(getString(R.string.error_youtube_not_recoverable), errorReason.toString());
				Toast.makeText(BaseYoutubeFragmentActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onInitializationSuccess(YouTubePlayer.Provider arg0, YouTubePlayer youTubePlayer, boolean wasRestored) {
			// A restored player keeps its earlier state, so the video and listener are set only on
			// a fresh start.
			if (!wasRestored) {
				youTubePlayer.loadVideo(getVideoId());
				// Landscape forces fullscreen, and CUSTOM_LAYOUT leaves the fullscreen layout to
				// this activity, done by doLayout through onFullscreenListener.
				youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
				youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
				youTubePlayer.setOnFullscreenListener(onFullscreenListener);
			}
		}
	};

	/**
	 * Must run after the content view is set, because it looks up the container and adds the
	 * fragment to it.
	 */
	protected void initPlayerFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction playerTransaction = fragmentManager.beginTransaction();
		youtubePlayerFragment = (LinearLayout) findViewById(R.id.youtubePlayerFragment);
		youtubeFragment = new YouTubePlayerSupportFragment();
		playerTransaction.add(R.id.youtubePlayerFragment, youtubeFragment);
		playerTransaction.commit();
		youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", onInitializedListener);
	}

	/**
	 * Hook with no default behavior. It receives GONE in fullscreen and VISIBLE otherwise.
	 */
	protected void showHideOtherViews(int visibility) {
	}

	public abstract String getVideoId();

	private void doLayout() {
		// The container must sit in a RelativeLayout, or this cast throws ClassCastException.
		RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) youtubePlayerFragment.getLayoutParams();
		if (isFullscreen) {
			getSupportActionBar().hide();

			// make player fullscreen
			playerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			// When in fullscreen, the visibility of all other views than the player should be set to
			// GONE and the player should be aligned to match_parent.
			showHideOtherViews(View.GONE);
		} else {
			getSupportActionBar().show();

			playerParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

			// Setting the visibility to VISIBLE makes the other Views reappear
			showHideOtherViews(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		doLayout();
	}

	@Override
	protected void onLoggedInActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ChattingRequestCode.UPDATE_YOUTUBE.ordinal()) {
			// Any result for this request code, including a cancel, starts initialization again.
			youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", onInitializedListener);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.youtubeItem:
				// Opens the video in the YouTube app in fullscreen, without finishing on end, and
				// closes this screen.
				startActivity(YouTubeIntents.createPlayVideoIntentWithOptions(this, getVideoId(), true, false));
				finish();
				break;
			default:
				break;
		}
		// Every item is reported as handled, including ones the switch ignores.
		return true;
	}
}

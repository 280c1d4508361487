/*
 * Stand-in for the YouTube Android Player API, which Maven Central does not serve. The player takes the
 * video id and reports its states to the app's listeners; it renders no video (see
 * YouTubePlayerSupportFragment).
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;
	int FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4;

	void loadVideo(String videoId);

	void addFullscreenControlFlag(int flag);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void setFullscreen(boolean fullscreen);

	void release();

	interface Provider {
	}

	interface OnInitializedListener {

		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}

	interface OnFullscreenListener {

		void onFullscreen(boolean isFullscreen);
	}
}

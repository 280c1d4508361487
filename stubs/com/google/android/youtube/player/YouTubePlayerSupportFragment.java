/*
 * Stand-in for the YouTube Android Player API (see YouTubePlayer): the player fragment. Its view shows
 * the id of the loaded video and whether the player is full screen, in place of the video. initialize()
 * answers once the fragment is started, as the real one does once its service is bound.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	private YouTubePlayer.OnInitializedListener pendingListener;
	private Player player;
	private TextView stateView;
	private boolean started;

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		pendingListener = listener;
		if (started) {
			deliver();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		stateView = new TextView(inflater.getContext());
		showState();
		return stateView;
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
		if (pendingListener != null) {
			deliver();
		}
	}

	@Override
	public void onStop() {
		started = false;
		super.onStop();
	}

	private void deliver() {
		YouTubePlayer.OnInitializedListener listener = pendingListener;
		pendingListener = null;
		boolean wasRestored = player != null;
		if (player == null) {
			player = new Player();
		}
		listener.onInitializationSuccess(this, player, wasRestored);
	}

	private void showState() {
		if (stateView != null) {
			stateView.setText(player == null || player.videoId == null ? "" : player.videoId + (player.fullscreen ? " (full screen)" : ""));
		}
	}

	private class Player implements YouTubePlayer {
		private String videoId;
		private boolean fullscreen;
		private int flags;
		private OnFullscreenListener fullscreenListener;

		@Override
		public void loadVideo(String videoId) {
			this.videoId = videoId;
			showState();
		}

		@Override
		public void addFullscreenControlFlag(int flag) {
			flags |= flag;
		}

		@Override
		public void setOnFullscreenListener(OnFullscreenListener listener) {
			fullscreenListener = listener;
		}

		@Override
		public void setFullscreen(boolean fullscreen) {
			if (this.fullscreen != fullscreen) {
				this.fullscreen = fullscreen;
				showState();
				if (fullscreenListener != null) {
					fullscreenListener.onFullscreen(fullscreen);
				}
			}
		}

		@Override
		public void release() {
			player = null;
			showState();
		}
	}
}

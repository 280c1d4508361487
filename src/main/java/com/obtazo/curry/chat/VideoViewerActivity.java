/*
 * Plays a chat message's locally stored video full screen, with share, forward and
 * open-in-another-app actions. The message arrives serialized in the launching intent. On create
 * its local file is resolved: an empty file closes the screen, otherwise a VideoView is built in
 * code, added to a container and started. Playback state lives in fields shared by the pause and
 * resume callbacks and by a 50 ms progress loop that keeps running while isPaused is false.
 * Stopping finishes the activity, and a player error also hands the file to an external player.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.VideoMessage;
import com.obtazo.curry.share.ForwardActivity;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class VideoViewerActivity extends BaseActivity {

	private TextView currentDurationTextView;
	private TextView durationTextView;
	private ProgressBar videoProgressBar;
	private Uri videoUri;
	private VideoMessage videoMessage;
	/**
	 * Wall-clock millis at which playback would have begun at position zero; zero means not yet
	 * anchored, and updateProgress derives the elapsed time from it.
	 */
	private long startPlayTime;
	/**
	 * Ends the progress loop; set by onPause and on completion, cleared by playVideo.
	 */
	private boolean isPaused;
	private VideoView videoView;
	/**
	 * Saved in onPause and sought to in onLoggedInResume, with wasPlaying deciding whether
	 * playback restarts.
	 */
	private int videoCurrentPosition;
	private boolean wasPlaying;
	private ShareActionProvider shareActionProvider;
	private FrameLayout videoViewContainer;

	private static final String KEY_MESSAGE = "KEY_MESSAGE";

	/**
	 * getMessage reads this extra back with getSerializableExtra, so the message must travel as a
	 * Serializable.
	 */
	public static Intent createIntent(Context context, VideoMessage videoMessage) {
		Intent intent = new Intent(context, VideoViewerActivity.class);
		intent.putExtra(KEY_MESSAGE, videoMessage);
		return intent;
	}

	private static VideoMessage getMessage(Intent intent) {
		return (VideoMessage) intent.getSerializableExtra(KEY_MESSAGE);
	}

	private void initVideoView() {
		this.videoViewContainer = (FrameLayout) this.findViewById(R.id.videoViewContainer);
		this.currentDurationTextView = (TextView) this.findViewById(R.id.currentDurationTextView);
		this.durationTextView = (TextView) this.findViewById(R.id.durationTextView);
		this.videoProgressBar = (ProgressBar) this.findViewById(R.id.videoProgressBar);
		// Built in code rather than inflated; onLoggedInCreate sets its URI and adds it to
		// videoViewContainer.
		this.videoView = new VideoView(this);
		this.videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles, so one tap flips the bar once; returning false leaves
				// the event to the view's own handling.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if(VideoViewerActivity.this.getSupportActionBar().isShowing()) {
						VideoViewerActivity.this.getSupportActionBar().hide();
					} else {
						VideoViewerActivity.this.getSupportActionBar().show();
					}
				}
				return false;
			}
		});
		this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// stopVideo finishes this screen, then the external viewer is launched; returning
				// true marks the error handled, so MediaPlayer does not also invoke the completion
				// listener.
				VideoViewerActivity.this.stopVideo();
				VideoViewerActivity.this.playVideoWithExternalIntent();
				return true;
			}
		});

		this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				VideoViewerActivity.this.getSupportActionBar().show();
				// Stops the progress loop after its next tick and leaves the bar visible at the
				// end.
				VideoViewerActivity.this.isPaused = true;
			}
		});

		this.findViewById(R.id.stopButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopVideo();
			}
		});

		this.findViewById(R.id.rewindButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts from zero; playVideo clears startPlayTime so the elapsed display
				// re-anchors.
				if (VideoViewerActivity.this.videoView.canSeekBackward()) {
					VideoViewerActivity.this.videoView.seekTo(0);
					playVideo();
				}
			}
		});

	}
	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		this.videoMessage = VideoViewerActivity.getMessage(this.getIntent());
		if (this.videoMessage != null) {
			File videoFile = this.videoMessage.getAssetLocalKeyPath().toFile(CurryManagers.curryFileService);
			// File.length returns 0 for a missing file too, so either case closes the screen
			// before any layout is set.
			if (videoFile.length() == 0) {
				finish();
				return;
			} else {
				this.videoUri = Uri.fromFile(videoFile);
				this.setContentView(R.layout.activity_video_viewer);
				this.initVideoView();
				this.videoView.setVideoURI(this.videoUri);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
				this.videoViewContainer.addView(this.videoView, params);
				this.playVideo();
				this.setTitle();
			}
		} else {
			this.finish();
		}
	}

	@Override
	public boolean onLoggedInCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_video_viewer, menu);
		MenuItem shareItem = menu.findItem(R.id.shareItem);
		shareActionProvider = new ShareActionProvider(this);
		MenuItemCompat.setActionProvider(shareItem, shareActionProvider);
		shareActionProvider.setShareHistoryFileName("curry_share_history.xml");
		shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {

			@Override
			public boolean onShareTargetSelected(ShareActionProvider source,
					Intent intent) {
				// Returning false lets ShareActionProvider start the chosen target itself after
				// logging.
				AnalyticsServices.getInstance().shareMediaMessageViaImageViewer(videoMessage.getShareEvent(),
						"intent");
				return false;
			}
		});
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setData(videoUri);
		shareIntent.setType("video/*");
		// The file URI is offered to the share target through EXTRA_STREAM.
		shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
		shareActionProvider.setShareIntent(shareIntent);
		return true;
	}

	@Override
	protected void onLoggedInResume() {
		super.onLoggedInResume();
		// Seeks back to the saved position but resumes playback only if it was running when
		// paused.
		this.videoView.seekTo(this.videoCurrentPosition);
		if (this.wasPlaying) {
			this.playVideo();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.forwardItem: {
				Intent intent2 = new Intent(this, ForwardActivity.class);
				intent2.putExtra("MSG_UID", this.videoMessage.getMessageId());
				intent2.putExtra("MSG_FROM", "video_viewer");
				startActivity(intent2);
				break;
			}
			case R.id.externalIntentItem: {
				this.playVideoWithExternalIntent();
				this.finish();
				break;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		this.isPaused = true;
		// When not playing, the saved position is the full duration, so a video paused at 12 s of
		// 60 s resumes at 60 s.
		this.wasPlaying = this.videoView.isPlaying();
		if (this.wasPlaying) {
			this.videoCurrentPosition = this.videoView.getCurrentPosition();
		} else {
			this.videoCurrentPosition = this.videoView.getDuration();
		}
		this.videoView.pause();
		super.onPause();
	}

	private void playVideo() {
		// Zeroing startPlayTime makes updateProgress re-anchor on the first tick with a positive
		// position.
		this.getSupportActionBar().hide();
		this.videoView.start();
		this.startPlayTime = 0;
		this.isPaused = false;
		this.scheduleUpdateProgress();
	}

	private void playVideoWithExternalIntent() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(videoUri, "video/*");
		this.startActivity( intent );
	}

	private void scheduleUpdateProgress() {
		// The Handler uses the calling thread's looper; each tick reschedules only while isPaused
		// is false, so one tick still runs after a pause.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				VideoViewerActivity.this.updateProgress();
				if(!VideoViewerActivity.this.isPaused) {
					VideoViewerActivity.this.scheduleUpdateProgress();
				}
			}
		}, 50);
	}

	private void setTitle() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// The group lookup runs off the main thread; a blank or missing title leaves the
				// current toolbar title.
				ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(VideoViewerActivity.this.videoMessage.getChatGroupTopic());
				return chatGroup == null ? null : chatGroup.getTitle();
			}

			@Override
			protected void onPostExecute(String result) {
				if(!StringUtils.isBlank(result)) {
					VideoViewerActivity.this.setToolBarTitle(result);
				}
			}
		}.execute();
	}

	private void stopVideo(){
		this.videoView.stopPlayback();
		// Clears the URI after stopping and before the screen finishes.
		this.videoView.setVideoURI(null);
		this.finish();
	}

	/**
	 * Skipped while the duration is unknown (0 or less) or the position has reached it. If
	 * position 150 ms is first seen at wall time 10,000, startPlayTime becomes 9,850 and that tick
	 * shows 0; at 12,000 elapsed is 2,150 and shows 00:02. Elapsed time beyond the duration is
	 * clamped to the duration.
	 */
	private void updateProgress() {
		int currentPosition = videoView.getCurrentPosition();
		if(videoView.getDuration() > 0 && (currentPosition < videoView.getDuration())) {
			int duration;
			if(startPlayTime == 0) {
				duration = 0;
				if(currentPosition > 0) {
					startPlayTime = System.currentTimeMillis() - currentPosition;
				}
			} else {
				duration = (int)(System.currentTimeMillis() - startPlayTime);
			}
			if(duration>videoView.getDuration()) {
				currentDurationTextView.setText(DateUtils.formatElapsedTime(videoView.getDuration()/1000));
				videoProgressBar.setProgress(videoView.getDuration());
			} else {
				currentDurationTextView.setText(DateUtils.formatElapsedTime(duration/1000));
				videoProgressBar.setProgress(duration);
			}
			durationTextView.setText(DateUtils.formatElapsedTime(videoView.getDuration() / 1000));
			// Max is refreshed each tick because the duration may only become known after playback
			// starts.
			videoProgressBar.setMax(videoView.getDuration());
		}
	}
}

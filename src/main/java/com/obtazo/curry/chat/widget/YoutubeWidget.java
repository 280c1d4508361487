/*
 * Hosts a YouTube player inside a chat widget and drives it from a stored video id. The
 * constructor inflates the layout and adds a YouTubePlayerSupportFragment through the hosting
 * activity's support FragmentManager. onOpen starts initializing the fragment. On success the
 * player is kept, its fullscreen changes are mirrored into isPressedFullScreen, and the current
 * videoId is loaded unless the state was restored. Callers should set the video id before opening,
 * because that id is read when initialization succeeds. reload and turnOffFullScreen do nothing
 * until a player exists, and again once onClose has released it.
 */
package com.obtazo.curry.chat.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChattingRequestCode;
import com.obtazo.curry.message.model.YoutubeMessage;
import com.obtazo.curry.util.Profiler;

import org.apache.commons.lang3.StringUtils;

public class YoutubeWidget extends ChattingWidget {

    /**
     * Created and committed once per widget instance, so every later initialize call targets this
     * same fragment.
     */
    private final YouTubePlayerSupportFragment youtubeFragment;
    /**
     * Null until initialization succeeds and again after onClose, so each use of it checks for
     * null first.
     */
    private YouTubePlayer                      player;
    /**
     * Tracks the last fullscreen state reported by the player's OnFullscreenListener, or a value
     * set directly through setPressedFullScreen.
     */
    private boolean                            isPressedFullScreen = false;
    private String                             videoId;

    public YoutubeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        Profiler.start("YoutubeWidget");

        LayoutInflater.from(context).inflate(R.layout.view_youtube_widget, this);
        Profiler.step("YoutubeWidget", "inflate");

        // Passing the widget as the inflate root attaches the layout first, so
        // R.id.youtubePlayerFragment already exists as a container before this transaction adds
        // the fragment.
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        this.youtubeFragment = new YouTubePlayerSupportFragment();
        Profiler.step("YoutubeWidget", "new YouTubePlayerSupportFragment");
        fragmentTransaction.add(R.id.youtubePlayerFragment, this.youtubeFragment);

        // commit() schedules the add without running it at once, so the fragment may not be
        // attached yet when the constructor returns.
        fragmentTransaction.commit();

        Profiler.stop("YoutubeWidget");
    }

    /**
     * Casts the context with no check, so the widget only works when inflated with a
     * BaseFragmentActivity as its context; any other context throws ClassCastException.
     */
    private FragmentManager getFragmentManager() {
        return ((BaseFragmentActivity) getContext()).getSupportFragmentManager();
    }

    public String getVideoId() {
        return this.videoId;
    }

    /**
     * StringUtils.equals is null-safe, so if both the message's id and the widget's id are null
     * this returns true, and if exactly one is null it returns false.
     */
    public boolean isPlaying(YoutubeMessage youtubeMessage) {
        return StringUtils.equals(youtubeMessage.getVideoId(), this.getVideoId());
    }

    public boolean isPressedFullScreen() {
        return this.isPressedFullScreen;
    }

    @Override
    protected void onClose() {
        // Releasing and clearing the reference makes the null checks in reload and
        // turnOffFullScreen skip until a new initialization succeeds.
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        this.setVisibility(VISIBLE);
        // Initialization runs asynchronously, and its result arrives on onInitializedListener
        // declared at the bottom of the class.
        this.youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", this.onInitializedListener);
    }

    public void reload() {
        if (null != this.player) {
            // Loads whatever id is stored now, so calling setVideoId first and then reload
            // switches the player to a different video.
            this.player.loadVideo(this.getVideoId());
        }
    }

    public void setOnClippedButtonClickListener(final View.OnClickListener onClippedButtonClickListener) {
        this.findViewById(R.id.youtubeClippedButton).setOnTouchListener(new OnTouchListener() {

            // a vertical fling or a single tap counts as a click
            private final GestureDetector gestureDetector = new GestureDetector(YoutubeWidget.this.getContext(), new GestureDetector.SimpleOnGestureListener() {

                                                              @Override
                                                              public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                                                      float velocityY) {
                                                                  // Only the vertical speed matters: velocityY of -800
                                                                  // or 800 triggers the click, while 300 or -500
                                                                  // exactly does not.
                                                                  if (velocityY < -500 || velocityY > 500) {
                                                                      onClippedButtonClickListener.onClick(null);
                                                                  }
                                                                  return false;
                                                              }

                                                              @Override
                                                              public boolean onSingleTapConfirmed(MotionEvent e) {
                                                                  // The click listener always receives a null View, so
                                                                  // it must not rely on its argument.
                                                                  onClippedButtonClickListener.onClick(null);
                                                                  return true;
                                                              }
                                                          });

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                this.gestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the button's own touch and click
                // handling still runs after the detector sees it.
                return false;
            }
        });
    }

    public void setPressedFullScreen(boolean isPressedFullScreen) {
        this.isPressedFullScreen = isPressedFullScreen;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void turnOffFullScreen() {
        if (this.player != null) {
            this.player.setFullscreen(false);
        }
    }

    /**
     * The single callback for every initialize call made by onOpen.
     */
    private final YouTubePlayer.OnInitializedListener onInitializedListener = new YouTubePlayer.OnInitializedListener() {

                                                                  @Override
                                                                  public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                                          YouTubeInitializationResult errorReason) {
                                                                      // Recoverable failures show the library's resolution
                                                                      // dialog, tagged with the ordinal of UPDATE_YOUTUBE
                                                                      // as the request code. The context is cast to
                                                                      // Activity for this.
                                                                      if (errorReason.isUserRecoverableError()) {
                                                                          Dialog errorDialog = errorReason.getErrorDialog((Activity) getContext(),
                                                                                  ChattingRequestCode.UPDATE_YOUTUBE.ordinal());
                                                                          errorDialog.show();
                                                                      } else {
                                                                          // Other failures insert the result's toString into
                                                                          // the localized format string and show it as a long
                                                                          // toast.
                                                                          String errorMessage = String.format(getContext().getString(
                                                                                  R.string.error_youtube_not_recoverable), errorReason.toString());
                                                                          Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                                                                      }
                                                                  }

                                                                  @Override
                                                                  public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
                                                                          boolean wasRestored) {
                                                                      // Storing the player here is what turns on reload,
                                                                      // turnOffFullScreen and release in onClose.
                                                                      YoutubeWidget.this.player = youTubePlayer;

                                                                      youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {

                                                                          @Override
                                                                          public void onFullscreen(boolean fullScreen) {
                                                                              YoutubeWidget.this.setPressedFullScreen(fullScreen);
                                                                          }
                                                                      });
                                                                      // When the player was restored it keeps its earlier
                                                                      // video, so loadVideo runs only on a fresh player.
                                                                      if (!wasRestored) {
                                                                          youTubePlayer.loadVideo(YoutubeWidget.this.getVideoId());
                                                                      }
                                                                  }
                                                              };
}

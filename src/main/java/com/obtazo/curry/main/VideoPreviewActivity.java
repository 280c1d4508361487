/*
 * Plays a shared video full-screen and asks the user to confirm or cancel sending it. The video
 * arrives inside the launching intent, which is built by fromChat. On OK the activity returns
 * RESULT_OK with a fresh intent for the same video. Cancel returns RESULT_CANCELED, and an OK
 * result from a child activity is passed straight back up.
 */
package com.obtazo.curry.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.share.SharableVideo;

public class VideoPreviewActivity extends BaseActivity {
    private VideoView videoView;

    /**
     * Starts from the intent the video builds for itself, so its extras travel along, then only
     * swaps the target class to this activity.
     */
    public static Intent fromChat(final Context context, final SharableVideo sharableVideo) {
        Intent intent = sharableVideo.createIntent();
        intent.setClass(context, VideoPreviewActivity.class);

        return intent;
    }

    @Override
    protected void onLoggedInActivityResult(int requestCode, int resultCode, Intent data) {
        // A child activity's OK is forwarded unchanged and ends this screen too; any other result
        // keeps the preview open and seeks playback to the 1 ms mark.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            videoView.seekTo(1);
        }
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_preview);

        FrameLayout videoViewContainer = (FrameLayout) findViewById(R.id.videoViewContainer);
        videoView = new VideoView(this);

        // With no video in the intent the activity closes without setting a result, and the
        // VideoView created above is never attached.
        if (!SharableVideo.exists(getIntent())) {
            finish();
        } else {
            final SharableVideo sharableVideo = SharableVideo.fromIntent(getIntent());
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(sharableVideo.getData());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            videoViewContainer.addView(videoView, layoutParams);
            videoView.start();

            final View cancelButton = findViewById(R.id.cancelBtn);
            cancelButton.setOnClickListener(view -> {
                setResult(RESULT_CANCELED);
                finish();
            });

            final View okButton = findViewById(R.id.okBtn);
            okButton.setOnClickListener(view -> {
                // Returns a new intent built from the same SharableVideo as result data, rather
                // than echoing the launching intent.
                setResult(RESULT_OK, sharableVideo.createIntent());
                finish();
            });
        }
    }
}

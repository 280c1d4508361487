/*
 * Previews one video before it is sent. The video travels in intent extras built by
 * YoutubeVideo.createIntent and is read back in onLoggedInCreate. It is then shown with its title
 * and a player, and it is returned as RESULT_OK when the send button is pressed. The overrides
 * supply the video id, menu and title to the base activity, and showHideOtherViews toggles the
 * title and share buttons together.
 */
package com.obtazo.curry.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.youtube.YoutubeVideo;

public class YoutubeSendActivity extends BaseYoutubeFragmentActivity {

    private static final String YOUTUBE_VIDEO = "YOUTUBE_VIDEO";
    private TextView titleTextView;
    private View shareButtons;
    private YoutubeVideo youtubeVideo;

    public static Intent createIntent(Context context, YoutubeVideo youtubeVideo) {
        // Starts from the video's own intent so its extras are kept, then retargets that intent at
        // this activity.
        Intent intent = youtubeVideo.createIntent();
        intent.setClass(context, YoutubeSendActivity.class);
        return intent;
    }

    @Override
    public String getVideoId() {
        return youtubeVideo.getId();
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        youtubeVideo = YoutubeVideo.fromIntent(getIntent());
        // Without a readable video the activity finishes before any layout is set or any view
        // field is assigned.
        if (youtubeVideo == null) {
            finish();
        } else {
            setContentView(R.layout.activity_youtube_send);

            titleTextView = (TextView) findViewById(R.id.titleTextView);
            titleTextView.setText(youtubeVideo.getTitle());
            shareButtons = findViewById(R.id.shareButtons);

            initPlayerFragment();

            Button sendBtn = (Button) findViewById(R.id.sendBtn);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns a freshly built intent from the same video, so the caller that
                    // started this activity for a result can read the video back with fromIntent.
                    setResult(Activity.RESULT_OK, youtubeVideo.createIntent());
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onLoggedInCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_youtube, menu);
        return true;
    }

    @Override
    protected void showHideOtherViews(int visibility) {
        titleTextView.setVisibility(visibility);
        shareButtons.setVisibility(visibility);
    }

    @Override
    protected int getTitleResId() {
        return R.string.youtube;
    }
}

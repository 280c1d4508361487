/*
 * Draws a YouTube message as a thumbnail with its title and opens it through ChattingActivity on
 * tap. When the hosting ChattingActivity reports the message as already playing, update shows a
 * playing mask instead of the play button and clears the view's tag. Because the click listener
 * ignores taps on an untagged view, a video that is playing cannot be dispatched again. The tag is
 * managed by update itself, so the wrapping bubbles do not set it.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.message.model.YoutubeMessage;
import com.obtazo.curry.util.ImageLoader;

public class YoutubeMessageBigView extends MessageBigView<YoutubeMessage>{

	private View playButton;
	private View playingMask;
	private View bottomLayout;

	public YoutubeMessageBigView(final Context context,ImageLoader imageLoader,OnLongClickListener onLongClickListener,boolean isSentByMe) {
		super(context,imageLoader,onLongClickListener,isSentByMe);
		playButton = findViewById(R.id.playButton);
		playingMask = findViewById(R.id.playingMask);
		bottomLayout = findViewById(R.id.bottomLayout);
		setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getTag() != null){
						YoutubeMessage youtubeMessage = (YoutubeMessage)view.getTag();
						ChattingActivity.dispatchMediaMessageIntent(context,youtubeMessage);
					}
				}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.item_message_youtube_big;
	}

	@Override
	protected String getText(YoutubeMessage message) {
		return message.getTitle();
	}

	/**
	 * Returns true for any other host context, since only ChattingActivity can report playback.
	 */
	private boolean showPlayButton(YoutubeMessage message) {
		if (getContext() instanceof ChattingActivity) {
			ChattingActivity chattingActivity = (ChattingActivity) getContext();
			if (chattingActivity.youtubeIsPlaying(message)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void predictSize(int maxWidth) {
		// Keeps a 4:3 box: a maxWidth of 640 gives 640 / 480 * 360 = 480 as the minimum height,
		// truncated toward zero.
		int minHeight = (int)(1.0f * maxWidth / 480 * 360);
		bigMessageImage.setMinimumWidth(maxWidth);
		bigMessageImage.setMinimumHeight(minHeight);
	}

	@Override
	public void update(YoutubeMessage message) {
		super.update(message);
		bigMessageImage.setImageUrl(message.getThumbnailUrl(),CurryManagers.imageLoader);
		if (isSentByMe) {
			bottomLayout.setBackgroundResource(R.drawable.bg_message_big_view_self_selector);
		} else {
			bottomLayout.setBackgroundResource(R.drawable.bg_message_big_view_other_selector);
		}
		if(showPlayButton(message)){	
			setTag(message);
			playButton.setVisibility(View.VISIBLE);		
			playingMask.setVisibility(View.GONE);		
			
		}else{
			setTag(null);
			playButton.setVisibility(View.GONE);		
			playingMask.setVisibility(View.VISIBLE);		
		}
	}

}

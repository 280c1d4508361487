/*
 * Places a YoutubeMessageBigView, built with isSentByMe false, first in the received-message
 * bubble and passes each message to its update. Unlike the video wrappers, it sets no tag here,
 * because the big view's update sets or clears its own tag.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.YoutubeMessage;
import com.obtazo.curry.util.ImageLoader;

public class YoutubeMessageOtherView extends AbstractMessageOtherView {

	private final YoutubeMessageBigView messageBigView;

	public YoutubeMessageOtherView(Context context, ImageLoader imageLoader,boolean isOnToOne,OnLongClickListener onLongClickListener) {
		super(context, R.layout.item_message_picture_big_other);
		this.messageBigView = new YoutubeMessageBigView(context, imageLoader,onLongClickListener,false);
	}

	@Override
	void initBubbleBody(ViewGroup bubbleBody) {
		bubbleBody.addView(messageBigView, 0);
	}

	@Override
	void updateBubbleBody(DomainMessage domainMessage) {
		YoutubeMessage youtubeMessage = (YoutubeMessage) domainMessage;
		messageBigView.update(youtubeMessage);
	}

}

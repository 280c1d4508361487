/*
 * Wraps a VideoMessageBigView for received videos inside the other-side bubble layout. The big
 * view is built with isSentByMe false and added first in the bubble body. Before each update it
 * gets the message as its tag, so its click listener acts on the current message.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.VideoMessage;
import com.obtazo.curry.util.ImageLoader;

public class VideoMessageOtherView extends AbstractMessageOtherView {

	private final VideoMessageBigView messageBigView;

	public VideoMessageOtherView(Context context, ImageLoader imageLoader,
			boolean isOnToOne, OnLongClickListener onLongClickListener) {
		super(context, R.layout.item_message_picture_big_other);
		this.messageBigView = new VideoMessageBigView(getContext(), imageLoader, onLongClickListener, false);
	}

	@Override
	void initBubbleBody(ViewGroup bubbleBody) {
		bubbleBody.addView(messageBigView, 0);
	}

	@Override
	void updateBubbleBody(DomainMessage domainMessage) {
		VideoMessage videoMessage = (VideoMessage) domainMessage;
		messageBigView.setTag(videoMessage);
		messageBigView.update(videoMessage);
	}
}

/*
 * Own-side YouTube bubble: it embeds the big view the same way as the received variant but with
 * isSentByMe true, and adds resend handling that calls the chatting manager directly on the
 * calling thread.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.YoutubeMessage;
import com.obtazo.curry.util.ImageLoader;

public class YoutubeMessageSelfView extends AbstractMessageSelfView {

	private final YoutubeMessageBigView messageBigView;

	public YoutubeMessageSelfView(Context context, ImageLoader imageLoader,OnLongClickListener onLongClickListener) {
		super(context, R.layout.item_message_picture_big_self);
		this.messageBigView = new YoutubeMessageBigView(context, imageLoader,onLongClickListener,true);
	}

	@Override
	void initBubbleBody(ViewGroup bubbleBody) {
		// Hidden before the big view is added, so the lookup finds the bubble layout's own
		// progress bar.
		findViewById(R.id.transferProgressBar).setVisibility(View.GONE);
		bubbleBody.addView(messageBigView, 0);
	}

	@Override
	boolean isResendButtonVisible(DomainMessage domainMessage) {
		// Resend shows only when the send has not succeeded, the read count is zero or less, and
		// the manager is not sending the message now; for example, an idle failed send with read
		// count 0 shows it.
		return !domainMessage.isSendSuccess() && domainMessage.getReadCount() <= 0 && !CurryManagers.chattingManager.isSending(domainMessage);
	}

	@Override
	void onClickResend(String msgId) {
		CurryManagers.chattingManager.resendMessage(msgId);
	}

	@Override
	void updateBubbleBody(DomainMessage domainMessage) {
		YoutubeMessage youtubeMessage = (YoutubeMessage) domainMessage;
		messageBigView.update(youtubeMessage);
	}

}

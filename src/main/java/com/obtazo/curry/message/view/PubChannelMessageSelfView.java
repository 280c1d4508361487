/*
 * Shows a public-channel message sent by the local user, delegating layout and binding to
 * PubChannelMessageView and adding the resend rules of a self bubble.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.PubChannelMessage;

public class PubChannelMessageSelfView extends AbstractMessageSelfView {

	private final PubChannelMessageView pubChannelMessageView;

	public PubChannelMessageSelfView(Context context) {
		super(context, R.layout.item_message_open_api_self);

		pubChannelMessageView = new PubChannelMessageView(context);
	}

	@Override
	void initBubbleBody(ViewGroup bubbleBodyContent) {
		pubChannelMessageView.init(R.layout.item_message_text, bubbleBodyContent);
	}

	@Override
	boolean isResendButtonVisible(DomainMessage domainMessage) {
		// The button shows only when the message is not marked sent, nobody has read it (read
		// count zero or less) and the chatting manager is not currently sending it.
		return !domainMessage.isSendSuccess() && domainMessage.getReadCount() <= 0
				&& !CurryManagers.chattingManager.isSending(domainMessage);
	}

	@Override
	void onClickResend(String msgId) {
		// The resend runs on the calling thread and its result is not checked.
		CurryManagers.chattingManager.resendMessage(msgId);
	}

	@Override
	void updateBubbleBody(DomainMessage domainMessage) {
        PubChannelMessage pubChannelMessage = (PubChannelMessage) domainMessage;
		pubChannelMessageView.update(pubChannelMessage);
	}
}

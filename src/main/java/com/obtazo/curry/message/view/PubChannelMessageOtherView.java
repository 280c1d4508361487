/*
 * Shows a public-channel message from another user in an other-side bubble by handing inflation
 * and binding to a PubChannelMessageView, which is created in the constructor and inflated into
 * the bubble body in initBubbleBody.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.PubChannelMessage;
import com.obtazo.curry.util.ImageLoader;

public class PubChannelMessageOtherView extends AbstractMessageOtherView {
	private final PubChannelMessageView pubChannelMessageView;

	public PubChannelMessageOtherView(Context context, ImageLoader imageLoader, boolean isOneToOne) {
		super(context, R.layout.item_message_open_api_other);
		pubChannelMessageView = new PubChannelMessageView(context);
	}

	@Override
	void initBubbleBody(ViewGroup bubbleBodyContent) {
		pubChannelMessageView.init(R.layout.item_message_text, bubbleBodyContent);
	}

	@Override
	void updateBubbleBody(DomainMessage domainMessage) {
        // The message is cast unchecked, so only PubChannelMessage instances may be bound here.
        PubChannelMessage pubChannelMessage = (PubChannelMessage) domainMessage;
		pubChannelMessageView.update(pubChannelMessage);
	}
}

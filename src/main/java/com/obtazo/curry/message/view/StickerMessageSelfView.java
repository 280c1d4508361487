/*
 * Shows a sticker message sent by the local user: a StickerMessageView created in initBubbleBody
 * is bound per message with the long-click listener and cleared on recycle. The self bubble's
 * resend button follows the message's send, read and sending state. updateBubbleBody and onRecycle
 * depend on initBubbleBody having run first.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.StickerMessage;

public class StickerMessageSelfView extends AbstractMessageSelfView {
	private View.OnLongClickListener onLongClickListener;
	private StickerMessageView stickerMessageView;

    public StickerMessageSelfView(Context context, View.OnLongClickListener onLongClickListener) {
        super(context, R.layout.item_message_sticker_self);
        
        this.onLongClickListener = onLongClickListener;
    }

	@Override
	void initBubbleBody(ViewGroup bubbleBodyContent) {
		stickerMessageView = new StickerMessageView(context);
		bubbleBodyContent.addView(stickerMessageView);
	}

	@Override
	boolean isResendButtonVisible(DomainMessage domainMessage) {
        // Resend is offered only for a message not marked sent, with a read count of zero or less,
        // that the chatting manager is not sending now.
        return !domainMessage.isSendSuccess() && domainMessage.getReadCount() <= 0
                && !CurryManagers.chattingManager.isSending(domainMessage);
    }

    @Override
    void onClickResend(String msgId) {
        CurryManagers.chattingManager.resendMessage(msgId);
    }

    @Override
    public void onRecycle() {
    	super.onRecycle();
    	stickerMessageView.clearImage();
    }

    @Override
	void updateBubbleBody(DomainMessage domainMessage) {
        StickerMessage stickerMessage = (StickerMessage)domainMessage;
        stickerMessageView.update(stickerMessage, context, onLongClickListener);
	}    
}

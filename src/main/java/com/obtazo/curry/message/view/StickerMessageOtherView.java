/*
 * Shows a sticker message from another user: initBubbleBody creates a StickerMessageView and adds
 * it to the bubble body, updateBubbleBody binds each message to it along with the long-click
 * listener, and onRecycle clears its image. Both later methods use the view made in
 * initBubbleBody, so they must run after it.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.StickerMessage;
import com.obtazo.curry.util.ImageLoader;

public class StickerMessageOtherView extends AbstractMessageOtherView {
	private View.OnLongClickListener onLongClickListener;
	private StickerMessageView stickerMessageView;

	public StickerMessageOtherView(Context context, ImageLoader imageLoader, 
			boolean isOneToOne, View.OnLongClickListener onLongClickListener) {
        super(context, R.layout.item_message_sticker_other);
        
        this.onLongClickListener = onLongClickListener;
    }

	@Override
	void initBubbleBody(ViewGroup bubbleBodyContent) {
		stickerMessageView = new StickerMessageView(context);
		bubbleBodyContent.addView(stickerMessageView);
	}

    @Override
    public void onRecycle() {
    	super.onRecycle();
    	stickerMessageView.clearImage();
    }

    @Override
    void updateBubbleBody(DomainMessage domainMessage) {
        StickerMessage stickerMessage = (StickerMessage) domainMessage;
        // The same long-click listener from the constructor is passed on every update.
        stickerMessageView.update(stickerMessage, context, onLongClickListener);
    }
}

/*
 * Outgoing-side row for open-API app messages. It delegates bubble content to an
 * OpenApiAppMessageView helper as the incoming row does. It also decides when a resend button
 * shows and routes resend clicks to the chatting manager.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.OpenApiAppMessage;
import com.obtazo.curry.util.ImageLoader;

@SuppressWarnings("rawtypes")
public class OpenApiAppMessageSelfView extends AbstractMessageSelfView {

    private final OpenApiAppMessageView openApiAppMessageView;

    public OpenApiAppMessageSelfView(Context context, ImageLoader imageLoader) {
        super(context, R.layout.item_message_open_api_self);
        openApiAppMessageView = new OpenApiAppMessageView(context, imageLoader);
    }

    @Override
    void initBubbleBody(ViewGroup messageBubbleLayout) {
        openApiAppMessageView.init(R.layout.item_message_text, messageBubbleLayout);
    }

    @Override
    boolean isResendButtonVisible(DomainMessage message) {
        // All three must hold: e.g. a failed send with read count 0 that is not being sent now
        // shows the button, while the same message with read count 1 does not.
        return !message.isSendSuccess() && message.getReadCount() <= 0 && !CurryManagers.chattingManager.isSending(message);
    }

    @Override
    void onClickResend(String messageId) {
        // Resends by id through the chatting manager; this view does not change its own state
        // here.
        CurryManagers.chattingManager.resendMessage(messageId);
    }

    @Override
    void updateBubbleBody(DomainMessage domainMessage) {
        OpenApiAppMessage message = (OpenApiAppMessage) domainMessage;
        openApiAppMessageView.update(message);
    }

}

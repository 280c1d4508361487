/*
 * Incoming-side row for open-API app messages. The bubble content is delegated to an
 * OpenApiAppMessageView helper, which is set up with the text layout inside the bubble and handed
 * each message on update.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.OpenApiAppMessage;
import com.obtazo.curry.util.ImageLoader;

@SuppressWarnings("rawtypes")
public class OpenApiAppMessageOtherView extends AbstractMessageOtherView {

    private final OpenApiAppMessageView openApiAppMessageView;

    public OpenApiAppMessageOtherView(Context context, ImageLoader imageLoader, boolean isOneToOne) {
        super(context, R.layout.item_message_open_api_other);
        openApiAppMessageView = new OpenApiAppMessageView(context, imageLoader);
    }

    @Override
    void initBubbleBody(ViewGroup messageBubbleLayout) {
        // Puts the item_message_text layout into the bubble through the helper.
        openApiAppMessageView.init(R.layout.item_message_text, messageBubbleLayout);
    }

    @Override
    void updateBubbleBody(DomainMessage domainMessage) {
        // The cast requires an OpenApiAppMessage; any other type throws ClassCastException.
        OpenApiAppMessage message = (OpenApiAppMessage) domainMessage;
        openApiAppMessageView.update(message);
    }

}

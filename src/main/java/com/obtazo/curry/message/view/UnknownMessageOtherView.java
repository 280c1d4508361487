/*
 * Renders a received message of a type this client does not recognise as a bubble with a fixed
 * notice text. Tapping the notice opens the unknown-message download link through an ACTION_VIEW
 * intent. The body is inflated once in initBubbleBody and holds no message data, so
 * updateBubbleBody has nothing to refresh.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.client.home.CurryDownloadUrl;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.util.ImageLoader;

public class UnknownMessageOtherView extends AbstractMessageOtherView{
	
public UnknownMessageOtherView(Context context, ImageLoader imageLoader,boolean isOnToOne) {
		super(context, R.layout.item_message_bubble_other);
	}

	@Override
	void initBubbleBody(ViewGroup bubbleBody) {
		LayoutInflater.from(getContext()).inflate(R.layout.item_message_unknown, bubbleBody);
		TextView unknowNotifyTextView=(TextView)findViewById(R.id.unknowNotifyTextView);
		// The text size follows the user's font-size preference in sp. It is read only once, when
		// the body is built, so an existing view keeps its old size after the preference changes.
		unknowNotifyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,CurryManagers.pref.getFontSize());
		unknowNotifyTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(CurryDownloadUrl.UNKNOWN_MESSAGE.getBitlyUrl()));
				context.startActivity(intent);
			}
		});
	}


	@Override
	void updateBubbleBody(DomainMessage domainMessage) {
	}

}

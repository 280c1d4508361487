/*
 * Sent-side counterpart of the unknown-message bubble: it inflates the same notice layout and
 * opens the same download link on tap, but keeps the layout's own text size. Resend is switched
 * off because isResendButtonVisible returns false. Both onClickResend and updateBubbleBody are
 * empty because the body carries no message data.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.client.home.CurryDownloadUrl;
import com.obtazo.curry.message.model.DomainMessage;

public class UnknownMessageSelfView extends AbstractMessageSelfView{
	
	public UnknownMessageSelfView(Context context) {
		super(context,R.layout.item_message_bubble_self);
	}

	@Override
	void initBubbleBody(ViewGroup bubbleBody) {
		LayoutInflater.from(getContext()).inflate(R.layout.item_message_unknown, bubbleBody);
		TextView unknowNotifyTextView=(TextView)findViewById(R.id.unknowNotifyTextView);
		unknowNotifyTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(CurryDownloadUrl.UNKNOWN_MESSAGE.getBitlyUrl()));
				context.startActivity(intent);
			}
		});
	}

	@Override
	boolean isResendButtonVisible(DomainMessage domainMessage) {
		return false;
	}

	@Override
	void onClickResend(String messageID) {
		
	}
	
	@Override
	void updateBubbleBody(DomainMessage domainMessage) {	
	}

}

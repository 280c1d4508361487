/*
 * Shows the user's own video messages in the self-side bubble through a VideoMessageBigView built
 * with isSentByMe true, and adds resend handling. Whether resend is offered depends on the
 * message's transfer state. A resend runs the chatting manager call on a background thread and
 * shows a short toast when it returns false.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.model.ChattingManager;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.VideoMessage;
import com.obtazo.curry.util.ImageLoader;

public class VideoMessageSelfView extends AbstractMessageSelfView {

	private final VideoMessageBigView messageBigView;

	public VideoMessageSelfView(Context context, ImageLoader imageLoader,
			OnLongClickListener onLongClickListener) {
		super(context, R.layout.item_message_picture_big_self);
		this.messageBigView = new VideoMessageBigView(getContext(), imageLoader, onLongClickListener,true);
	}

	@Override
	void initBubbleBody(ViewGroup bubbleBody) {
		// Hidden before the big view is added, so this lookup finds the bubble layout's own bar
		// and not the one inside the big view.
		findViewById(R.id.transferProgressBar).setVisibility(View.GONE);
		bubbleBody.addView(messageBigView, 0);
	}

	@Override
	boolean isResendButtonVisible(DomainMessage domainMessage) {
		ChattingManager chattingManager = CurryManagers.chattingManager;
		
		VideoMessage videoMessage = (VideoMessage) domainMessage;
		// PENDING offers resend and TRANSFERING never does. COMPLETE offers it only when the
		// manager is not sending this message at that moment, and any other state hides it.
		switch (videoMessage.getTransferState()) {
		case PENDING:
			return true;
		case TRANSFERING:
			return false;
		case COMPLETE:
			return !chattingManager.isSending(videoMessage);
		default:
			return false;
		}
	}

	@Override
	void onClickResend(final String messageId) {
		// The resend call runs in doInBackground, off the main thread. onPostExecute returns to
		// the main thread, where the toast can be shown.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return CurryManagers.chattingManager.resendMessage(messageId);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result){
					Toast.makeText(getContext(), getContext().getText(R.string.resend_media_error),Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	void updateBubbleBody(DomainMessage domainMessage) {
		VideoMessage videoMessage = (VideoMessage) domainMessage;
		messageBigView.setTag(videoMessage);
		messageBigView.update(videoMessage);
	}

}

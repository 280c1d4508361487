/*
 * Renders a large picture message sent by the local user inside a self-message bubble, adding a
 * PictureMessageBigView and a transfer progress bar to the bubble body. updateBubbleBody binds the
 * message to both and stores it as the picture's tag, which the click handler later reads back.
 * Whether the resend button shows depends on the picture's transfer state and on the chatting
 * manager's send tracking. A click on the picture either resends the message or opens its stored
 * media file.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.chat.model.ChattingManager;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.PictureMessage;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.widget.TransferProgressBar;

import java.io.File;

public class PictureMessageSelfBigView extends AbstractMessageSelfView {
	private final PictureMessageBigView messageBigView;
	private TransferProgressBar transferProgressBar;

	public PictureMessageSelfBigView(Context context, ImageLoader imageLoader, View.OnLongClickListener onLongClickListener) {
		super(context, R.layout.item_message_picture_big_self);
		messageBigView = new PictureMessageBigView(context, imageLoader, onLongClickListener, true);
	}

    @Override
	void initBubbleBody(ViewGroup bubbleBodyContent) {
		bubbleBodyContent.addView(messageBigView, 0);
		// transferProgressBar is first set here, so updateBubbleBody must not run before this
		// method or it dereferences null.
		transferProgressBar = (TransferProgressBar) findViewById(R.id.transferProgressBar);

		messageBigView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is set in updateBubbleBody, so before the first update it is null and
				// the click does nothing.
				PictureMessage message = (PictureMessage) v.getTag();
				if (message != null) {
					// While the resend button is shown, tapping the picture resends it instead of
					// opening it.
					if (resendButton.getVisibility() == View.VISIBLE) {
						onClickResend(message.getMessageId());
					} else {
						LocalKeyPath assetLocalKeyPath = message.getLocalKeyPath();
						File mediaFile = assetLocalKeyPath.toFile(CurryManagers.curryFileService);
						ChattingActivity.dispatchMediaMessageIntent(context, message, mediaFile);
					}
				}
			}
		});
	}

    @Override
	boolean isResendButtonVisible(DomainMessage domainMessage) {
        ChattingManager chattingManager = CurryManagers.chattingManager;

        PictureMessage pictureMessage = (PictureMessage) domainMessage;

        // PENDING is resendable unless a send ack is awaited, TRANSFERING never is, COMPLETE is
        // unless the manager still counts it as sending, and any other state hides the button.
        switch (pictureMessage.getTransferState()) {
        // a pending message still waiting for its send ack is not resendable
        case PENDING:
            boolean isWaitingForSendAck = chattingManager.isWaitingForSendAck(pictureMessage);
            if (isWaitingForSendAck){
                return false;
            } else {
                return true;
            }

        case TRANSFERING:
            return false;
        case COMPLETE:
            if (chattingManager.isSending(pictureMessage)) {
                return false;
            } else {
                return true;
            }
        default:
            return false;
        }
    }

    @Override
	void onClickResend(final String msgId) {
		// resendMessage runs on a background thread, and only a false result shows a short toast,
		// on the UI thread.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return CurryManagers.chattingManager.resendMessage(msgId);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {
					Toast.makeText(getContext(), getContext().getText(R.string.resend_media_error),
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

    @Override
	void updateBubbleBody(DomainMessage domainMessage) {
        PictureMessage pictureMessage = (PictureMessage) domainMessage;
		messageBigView.update(pictureMessage);
        messageBigView.setTag(pictureMessage);
        transferProgressBar.update(pictureMessage);
	}
}

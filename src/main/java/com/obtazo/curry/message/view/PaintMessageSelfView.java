/*
 * Sent-message bubble for a paint message, built around a `PaintMessageView` and a tagged setting
 * button like the received variant. It adds resend handling: `isResendButtonVisible` decides from
 * the message's transfer state and the chatting manager's sending status, and `onClickResend`
 * retries the send in the background and shows a toast on failure.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.model.ChattingManager;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.util.ImageLoader;

public class PaintMessageSelfView extends AbstractMessageSelfView {

  private final PaintMessageView paintMessageView;
  private final View.OnClickListener onSettingBtnClick;
  
  private ImageButton settingBtn;

  public PaintMessageSelfView(Context context, ImageLoader imageLoader,
      View.OnClickListener onSettingBtnClick, View.OnLongClickListener onLongClickListener) {
    super(context, R.layout.item_message_paint_self);
    this.onSettingBtnClick = onSettingBtnClick;
    paintMessageView = new PaintMessageView(context, onLongClickListener);
  }

  @Override
  void initBubbleBody(ViewGroup bubbleBody) {
    bubbleBody.addView(paintMessageView, 0);
    
    settingBtn = (ImageButton)findViewById(R.id.settingBtn);
    settingBtn.setOnClickListener(onSettingBtnClick);
  }

  @Override
  boolean isResendButtonVisible(DomainMessage m) {
    ChattingManager mgr = CurryManagers.chattingManager;
    PaintMessage paintMessage = (PaintMessage)m;

    boolean isResendButtonVisible = false;
    switch (paintMessage.getTransferState()) {
    case PENDING:
      isResendButtonVisible = true;
      break;
    case TRANSFERING:
      isResendButtonVisible = false;
      break;
    case COMPLETE:
      // While the manager still reports the message as sending, the empty branch leaves the button
      // hidden.
      if (mgr.isSending(m)) {
        // まだ 送信中
      } else {
        isResendButtonVisible = true;
      }
      break;
    default:
      isResendButtonVisible = false;
    }

    return isResendButtonVisible;
  }

  @Override
  void onClickResend(final String msgId) {
    final ChattingManager chattingManager = CurryManagers.chattingManager;

    // `resendMessage` runs in `doInBackground`, off the UI thread; `onPostExecute` runs on the UI
    // thread, where showing a toast is allowed.
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        return chattingManager.resendMessage(msgId);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        // Only a false result shows the error toast; a successful resend shows nothing.
        if (!result) {
          Toast.makeText(PaintMessageSelfView.this.getContext(),
              PaintMessageSelfView.this.getContext().getText(R.string.resend_media_error), Toast.LENGTH_SHORT).show();
        }
      }

    }.execute();
  }

  @Override
  void updateBubbleBody(DomainMessage m) {
    PaintMessage paintMessage = (PaintMessage)m;
    // Tags the button so the shared setting listener can identify this message.
    settingBtn.setTag(m);
    paintMessageView.update(paintMessage);
  }
}

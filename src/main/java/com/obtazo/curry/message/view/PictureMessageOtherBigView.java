/*
 * Received-message bubble that shows a big picture, wrapping a `PictureMessageBigView` built with
 * `isSentByMe` set to false. `updateBubbleBody` refreshes the big view and tags it with the
 * message. The click handler reads that tag and opens the media viewer only when the picture's
 * local file exists.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.PictureMessage;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageLoader;

import java.io.File;

public class PictureMessageOtherBigView extends AbstractMessageOtherView {

  private final PictureMessageBigView messageBigView;

  public PictureMessageOtherBigView(Context context, ImageLoader imageLoader, View.OnLongClickListener onLongClickListener, boolean isOneToOne) {
    super(context, R.layout.item_message_picture_big_other);

    messageBigView = new PictureMessageBigView(context, imageLoader, onLongClickListener, false);
  }

  @Override
  void initBubbleBody(ViewGroup bubbleBody) {
    bubbleBody.addView(messageBigView, 0);
    
    messageBigView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PictureMessage m = (PictureMessage)v.getTag();
        // The tag is null until the first update, so a tap before then does nothing.
        if (m != null) {
          LocalKeyPath assetLocalKeyPath = m.getLocalKeyPath();
          File file = assetLocalKeyPath.toFile(CurryManagers.curryFileService);
          // A tap does nothing until the picture has been saved locally.
          if (Files.exists(file)) {
            ChattingActivity.dispatchMediaMessageIntent(context, m, file);
          }
        }
      }
    });
  }

  @Override
  void updateBubbleBody(DomainMessage m) {
    PictureMessage pictureMessage = (PictureMessage)m;
    messageBigView.update(pictureMessage);
    // Sets the tag that the click handler reads back to find the message.
    messageBigView.setTag(m);
  }
}

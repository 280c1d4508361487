/*
 * Received-message bubble for a paint message, built around a `PaintMessageView` and a setting
 * button. `initBubbleBody` inserts the paint view and wires the shared click listener.
 * `updateBubbleBody` tags the button with the current message so that listener can tell which
 * message was tapped, then refreshes the paint view.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.util.ImageLoader;

public class PaintMessageOtherView extends AbstractMessageOtherView {
  
  private final PaintMessageView paintMessageView;
  private final View.OnClickListener onSettingBtnClick;
  
  private ImageButton settingBtn;

  public PaintMessageOtherView(Context context, ImageLoader imageLoader,
      View.OnClickListener onSettingBtnClick, View.OnLongClickListener onLongClickListener, boolean isOneToOne ) {
    super(context, R.layout.item_message_paint_other);
    this.onSettingBtnClick = onSettingBtnClick;
    paintMessageView = new PaintMessageView(context, onLongClickListener);
  }

  @Override
  void initBubbleBody(ViewGroup bubbleBody) {
    // Index 0 puts the paint view ahead of the bubble's existing children.
    bubbleBody.addView(paintMessageView, 0);
    
    settingBtn = (ImageButton)findViewById(R.id.settingBtn);
    settingBtn.setOnClickListener(onSettingBtnClick);
  }

  @Override
  void updateBubbleBody(DomainMessage m) {
    PaintMessage paintMessage = (PaintMessage)m;
    // The tag must be refreshed on every update because the click listener is shared across
    // messages.
    settingBtn.setTag(m);
    paintMessageView.update(paintMessage);
  }
}

/*
 * Base FrameLayout for a chat panel that keeps a visible flag through open, close and toggle.
 * Subclasses implement onClose and may override onOpen, updateMode and isTogglable. The Widget
 * enum names the panel kinds.
 */
package com.obtazo.curry.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class ChattingWidget extends FrameLayout {

  protected boolean visible;

  public ChattingWidget(Context context) {
    super(context);
  }

  public ChattingWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public final void close() {
    // onClose runs before the flag is cleared, so it still sees the panel as visible.
    onClose();
    this.visible = false;
  }

  public boolean isTogglable() {
    return true;
  }

  public final boolean isVisible() {
    return visible;
  }

  protected void onOpen() {
    updateMode();
  }

  public void onResume() {
    updateMode();
  }

  public final void open() {
    // onOpen runs while visible is still false; the default onOpen calls updateMode.
    onOpen();
    this.visible = true;
  }

  /**
   * Returns the new visibility, so true means the panel was just opened.
   */
  public final boolean toggle() {
    if (this.visible) {
      close();
    } else {
      open();
    }
    return this.visible;
  }

  public void updateMode() {}

  protected abstract void onClose();

  public enum Widget {
    EMOJI, PAINT, PAINT_TEXT, PAINT_STICKER, PAINT_EMOJI, INPUT, MEDIA, YOUTUBE;
  }
}

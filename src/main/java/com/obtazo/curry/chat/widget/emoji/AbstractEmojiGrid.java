/*
 * Base for the pages of the emoji panel: each subclass fills its grid for a tab tag, and only a
 * subclass that overrides isStickerMode reports sticker mode.
 */
package com.obtazo.curry.chat.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbstractEmojiGrid extends FrameLayout {

    public AbstractEmojiGrid(Context context) {
        super(context);
    }

    public AbstractEmojiGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isStickerMode() {
        return false;
    }

    public abstract void updateGrid(String tabItemTag);
}

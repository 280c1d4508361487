/*
 * Inflates a picker layout with an emoji grid and two category tabs, and passes each emoji the
 * grid reports to an optional listener. Clicking a tab switches the grid to the category string
 * stored in that tab's view tag and marks only that tab as selected. Setup runs in the two
 * constructors that take attributes, and the one-argument constructor reaches it through
 * delegation, so the grid always starts on the face category with the face tab selected.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.chat.widget.emoji.EmojiGrid;

public class EmojiPicker extends FrameLayout {

    /**
     * Null until setOnEmojiSelectListener is called; the grid callback reads it at each selection,
     * so a listener set after inflation still receives later picks.
     */
    private OnEmojiSelectListener onEmojiSelectListener;

    public EmojiPicker(final Context context) {
        this(context, null);
    }

    public EmojiPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EmojiPicker(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_emoji_picker, this, true);
        EmojiGrid grid = (EmojiGrid) findViewById(R.id.emojiGrid);
        View emojiLineBtn = findViewById(R.id.emojiLineTab);
        View emojiFaceBtn = findViewById(R.id.emojiFaceTab);
        // The callback checks for a listener on every pick, so picks made while no listener is set
        // are dropped.
        grid.init(emojiCode -> {
            if (onEmojiSelectListener != null) {
                onEmojiSelectListener.onEmojiSelected(emojiCode);
            }
        });

        emojiFaceBtn.setOnClickListener(v -> {
            // The tab's tag is cast to String and used as the category name, so each tab's tag
            // must hold a String.
            grid.updateGrid((String) v.getTag());
            // Both tabs are updated so that only the clicked tab shows as selected.
            emojiFaceBtn.setSelected(true);
            emojiLineBtn.setSelected(false);
        });

        emojiLineBtn.setOnClickListener(v -> {
            grid.updateGrid((String) v.getTag());
            emojiLineBtn.setSelected(true);
            emojiFaceBtn.setSelected(false);
        });

        // The starting selection matches the face category loaded on the next line, and the line
        // tab keeps its default state.
        emojiFaceBtn.setSelected(true);
        grid.updateGrid(EmojiUtil.EmojiType.FACE.name());
    }

    public interface OnEmojiSelectListener {
        void onEmojiSelected(String emojiCode);
    }

    public void setOnEmojiSelectListener(OnEmojiSelectListener l) {
        this.onEmojiSelectListener = l;
    }
}

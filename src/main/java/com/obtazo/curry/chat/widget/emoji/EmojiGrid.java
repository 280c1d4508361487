/*
 * Shows the emoji codes of one emoji category in a GridView and reports taps through
 * OnEmojiClickListener. updateGrid rebuilds the adapter for a tab, and init supplies the listener,
 * which is read when a click happens.
 */
package com.obtazo.curry.chat.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiAdapter;
import com.obtazo.curry.chat.EmojiUtil;

import java.util.List;

public class EmojiGrid extends AbstractEmojiGrid {

    private final GridView emojiGrid;
    private OnEmojiClickListener listener;

    public EmojiGrid(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        this.emojiGrid = (GridView) inflater.inflate(R.layout.view_emoji_grid, this).findViewById(R.id.gridView);
    }

    public void init(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateGrid(String tabItemTag) {
        // The tab tag must exactly match an EmojiUtil.EmojiType constant name; valueOf throws
        // IllegalArgumentException for any other string and NullPointerException for null.
        final List<String> emojiCodeList = EmojiUtil.getEmojiCodes(EmojiUtil.EmojiType.valueOf(tabItemTag));
        this.emojiGrid.setAdapter(new EmojiAdapter(getContext(), emojiCodeList));

        this.emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String emojiCode = (String) parent.getItemAtPosition(position);
                // Uses the listener stored by init at the time of the click, so init must have
                // been called before the user taps an emoji.
                listener.onEmojiClick(emojiCode);
            }

        });
    }

    public interface OnEmojiClickListener {
        void onEmojiClick(String emojiCode);
    }

}

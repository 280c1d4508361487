/*
 * Shows the user's favorite emojis and stickers together in one grid, read from preferences each
 * time updateGrid runs. init supplies both click listeners, the image loader and two flags that
 * choose which kinds appear. The tab tag is ignored. Each click is routed to the sticker or the
 * emoji listener, depending on what the adapter reports for that position.
 */
package com.obtazo.curry.chat.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.FavoriteAdapter;
import com.obtazo.curry.util.ImageLoader;

import java.util.Collections;
import java.util.List;

public class FavoriteGrid extends AbstractEmojiGrid {

    private final GridView emojiGrid;

    private EmojiGrid.OnEmojiClickListener onEmojiClickListener;
    private StickerGrid.OnStickerClickListener onStickerClickListener;
    private ImageLoader imageLoader;

    /**
     * Set by init; when false, updateGrid passes an empty emoji list instead of reading favorites.
     */
    private boolean containsEmoji;
    private boolean containsSticker;

    public FavoriteGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        this.emojiGrid = (GridView) inflater.inflate(R.layout.view_favorite_emoji_grid, this).findViewById(R.id.gridView);
    }

    public void init(EmojiGrid.OnEmojiClickListener onEmojiClickListener, StickerGrid.OnStickerClickListener listener, ImageLoader imageLoader,
            boolean containsEmoji, boolean containsSticker) {
        this.onEmojiClickListener = onEmojiClickListener;
        this.onStickerClickListener = listener;
        this.imageLoader = imageLoader;
        this.containsEmoji = containsEmoji;
        this.containsSticker = containsSticker;
    }

    @Override
    public void updateGrid(String tabItemTag) {

        // Example: with containsEmoji false and containsSticker true, the adapter gets an empty
        // emoji list plus the stored favorite stickers.
        final List<String> emojiCodeList = containsEmoji ? CurryManagers.pref.getFavoriteEmojis() : Collections.<String> emptyList();
        final List<String> stickerCodeList = containsSticker ? CurryManagers.pref.getFavoriteStickers() : Collections.<String> emptyList();
        // The adapter is rebuilt on every call, so favorites added since the last call appear
        // after the next updateGrid.
        final FavoriteAdapter adapter = new FavoriteAdapter(this.getContext(), emojiCodeList, stickerCodeList, this.imageLoader);
        this.emojiGrid.setAdapter(adapter);

        this.emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = (String) parent.getItemAtPosition(position);
                // The position decides the kind, so the same code string is routed correctly
                // whether it came from the emoji or the sticker list.
                boolean isSticker = adapter.isSticker(position);
                if (isSticker) {
                    onStickerClickListener.onStickerClick(code);
                } else {
                    onEmojiClickListener.onEmojiClick(code);
                }
            }

        });
    }
}

/*
 * Fills an emoji grid: each position maps to one code from the given list, and getView shows that
 * code's drawable from EmojiUtil in a square ImageView, reusing recycled views. The item id is
 * just the position.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obtazo.curry.util.CurryUIs;

import java.util.List;

/**
 * Grid adapter for the emojis of one category. Each item is the emoji code itself.
 */
public class EmojiAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as passed in, not copied, so the caller's list decides the count and order of cells.
     */
    private final List<String> emojiCodes;

    public EmojiAdapter(final Context context, final List<String> emojiCodes) {
        this.context = context;
        this.emojiCodes = emojiCodes;
    }

    @Override
    public int getCount() {
        return emojiCodes.size();
    }

    @Override
    public String getItem(final int position) {
        return emojiCodes.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ImageView imageView;
        // Only a freshly built view gets the scale type and the 56dp size, because a recycled one
        // already has them.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            // Same 56dp cell as the favorite grid.
            imageView.setLayoutParams(new AbsListView.LayoutParams(CurryUIs.toPixel(context, 56), CurryUIs.toPixel(context, 56)));
        } else {
            imageView = (ImageView) convertView;
        }
        final String code = getItem(position);
        // Tag and image are reset on every bind, so a recycled view never keeps the previous
        // emoji's code.
        imageView.setTag(code);
        final Drawable d = EmojiUtil.getDrawable(context, code);
        imageView.setImageDrawable(d);
        return imageView;
    }
}

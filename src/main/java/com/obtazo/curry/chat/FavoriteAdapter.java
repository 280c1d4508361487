/*
 * Backs a list of favorites in which all emoji codes come first, followed by all sticker codes,
 * each shown as a square ImageView sized by CurryUIs.toPixel(context, 56). Positions below the
 * emoji count map into the emoji list, and the rest are offset into the sticker list. Emoji cells
 * get their drawable set directly, while sticker cells pass a cached thumbnail to the image
 * loader.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.sticker.StickerThumbnail;
import com.obtazo.curry.sticker.model.VisibleSticker;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> stickers;
    private final List<String> emojis;
    private final ImageLoader imageLoader;
    /**
     * Holds one StickerThumbnail per sticker code, so later bindings of the same code reuse it
     * instead of looking the sticker up again; entries are never removed.
     */
    private final Map<String, StickerThumbnail> loadableImageMap = new HashMap<String, StickerThumbnail>();

    public FavoriteAdapter(final Context context, final List<String> emojis, final List<String> stickers,
                           final ImageLoader imageLoader) {
        this.context = context;
        this.stickers = stickers;
        this.emojis = emojis;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return emojis.size() + stickers.size();
    }

    @Override
    public String getItem(final int position) {
        // With 3 emojis and 2 stickers, position 4 maps to stickers.get(1) and position 2 maps to
        // emojis.get(2).
        return isSticker(position) ? stickers.get(position - emojis.size()) : emojis.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is used as the id, so ids follow list order rather than identifying a code.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ImageView imageView = null;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(CurryUIs.toPixel(context, 56), CurryUIs.toPixel(context, 56));
            imageView.setLayoutParams(params);
            imageView.setPadding(0, 0, 0, 0);
        } else {
            // Recycled views are cast directly, so every view handed back here must be an
            // ImageView created by this method.
            imageView = (ImageView) convertView;
        }
        final String code = getItem(position);
        // The tag holds the code currently bound to this view and is overwritten each time a
        // recycled view is rebound.
        imageView.setTag(code);

        if (isSticker(position)) {
            final StickerThumbnail loadableImage;
            if (loadableImageMap.containsKey(code)) {
                loadableImage = loadableImageMap.get(code);
            } else {
                // The first binding of a code looks the sticker up and builds a 56 by 56 thumbnail
                // that is then cached.
                final VisibleSticker visibleSticker = CurryManagers.stickerManager.findVisibleSticker(code, true);
                loadableImage = new StickerThumbnail(visibleSticker.getStickerDto(), 56, 56);
                loadableImageMap.put(code, loadableImage);
            }
            imageLoader.loadImage(imageView, loadableImage);
        } else {
            final Drawable d = EmojiUtil.getDrawable(context, code);
            if (d != null) {
                imageView.setImageDrawable(d);
            } else {
                // Clears the image so a recycled view does not keep the previous cell's picture
                // when the code has no drawable.
                imageView.setImageDrawable(null);
            }
        }
        return imageView;
    }

    public boolean isSticker(final int position) {
        // A position equal to emojis.size() is the first sticker.
        return position >= emojis.size();
    }

}

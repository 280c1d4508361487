/*
 * Grid adapter that shows the thumbnails of the sendable stickers in one category. The list is
 * read from the sticker manager at construction and again on reset(). getView inflates or recycles
 * a cell, sizes it for narrow screens, and hands the ImageView to the shared ImageLoader. It
 * passes a StickerThumbnail that is cached per sticker code, so repeated binds of the same sticker
 * reuse one object.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.sticker.StickerThumbnail;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerAdapter extends BaseAdapter {

    private final Context context;

    private final String categoryCode;
    private List<StickerDto> stickers;

    private final ImageLoader imageLoader;
    /**
     * Keyed by sticker code and never cleared, not even by reset(). A sticker that is still listed
     * after a reset keeps its earlier thumbnail object.
     */
    private final Map<String, StickerThumbnail> loadableImageMap = new HashMap<String, StickerThumbnail>();

    public StickerAdapter(Context context, String categoryCode, ImageLoader imageLoader) {
        this.context = context;
        this.categoryCode = categoryCode;
        this.stickers = CurryManagers.stickerManager.listSendableStickers(categoryCode);
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return this.stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return this.stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView stickerThumbView;

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_sticker_grid_thumbnail, parent, false);
            stickerThumbView = (ImageView) convertView.findViewById(R.id.stickerThumbnail);

            // Cells are 64dp wide by default. If four of them don't fit, each is shrunk to 90% of
            // a quarter of the screen. Example: at density 2 a cell is 128px, and a 480px screen
            // is less than 512, so the side becomes (480/4)*9/10 = 108. This runs only when a cell
            // is first inflated, and recycled cells keep their size.
            int screenWidth = CurryUIs.getScreenWidth(context);
            int widthOfSticker = (int) (64 * CurryUIs.getDensity(context));
            if (screenWidth < (widthOfSticker * 4)) {
                int adjusted = (screenWidth / 4) * 9 / 10;
                stickerThumbView.getLayoutParams().width = adjusted;
                stickerThumbView.getLayoutParams().height = adjusted;
            }

            stickerThumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            stickerThumbView = (ImageView) convertView.findViewById(R.id.stickerThumbnail);
        }

        StickerDto sticker = this.stickers.get(position);
        // Tags the view, which may be recycled, with the code of the sticker it now shows.
        stickerThumbView.setTag(sticker.getCode());

        StickerThumbnail loadableImage;
        if (loadableImageMap.containsKey(sticker.getCode())) {
            loadableImage = loadableImageMap.get(sticker.getCode());
        } else {
            loadableImage = new StickerThumbnail(sticker);
            loadableImageMap.put(sticker.getCode(), loadableImage);
        }

        this.imageLoader.loadImage(stickerThumbView, loadableImage);

        return convertView;
    }

    /**
     * Reloads the sticker list for the same category and redraws the grid.
     */
    public void reset() {
        this.stickers = CurryManagers.stickerManager.listSendableStickers(categoryCode);
        this.notifyDataSetChanged();
    }
}

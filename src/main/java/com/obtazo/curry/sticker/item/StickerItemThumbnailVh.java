/*
 * Shows one sticker thumbnail in the grid. bind asks the sticker manager for the thumbnail URL,
 * loads it into a network image view with the shared image loader, and makes a click on the row
 * report the package, the sticker and the clicked view to the listener.
 */
package com.obtazo.curry.sticker.item;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.volley.toolbox.NetworkImageView;

class StickerItemThumbnailVh extends RecyclerView.ViewHolder {

    private final NetworkImageView stickerThumbnail = (NetworkImageView) itemView.findViewById(R.id.stickerThumbnail);

    public StickerItemThumbnailVh(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_item_thumbnail, parent, false));
    }

    public void bind(StickerPackageDto stickerPackage, StickerDto sticker, StickerItemActivity.OnStickerClickListener onClickListener) {
        // If either argument is null, nothing is set, so a reused view keeps its previous image
        // and click listener.
        if(sticker != null && stickerPackage != null) {
            String url = CurryManagers.stickerManager.resolveStickerThumbnailUrl(stickerPackage, sticker);
            stickerThumbnail.setImageUrl(url, CurryManagers.imageLoader);
            itemView.setOnClickListener(v -> onClickListener.onStickerClick(stickerPackage, sticker, v));
        }
    }
}

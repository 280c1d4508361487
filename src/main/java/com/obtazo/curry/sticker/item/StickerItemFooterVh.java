/*
 * Shows the sticker item's owner in the footer row. bind skips a null item, so the view keeps
 * whatever text it already had.
 */
package com.obtazo.curry.sticker.item;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.R;
import com.obtazo.curry.model.sticker.StickerItemDto;

public class StickerItemFooterVh extends RecyclerView.ViewHolder {

    /**
     * Field initializers run after the super constructor, so itemView is already inflated when
     * this lookup runs.
     */
    private TextView stickerItemOwner = (TextView) itemView.findViewById(R.id.stickerItemOwner);

    public StickerItemFooterVh(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_footer, parent, false));
    }

    public void bind(StickerItemDto itemDto) {
        if(itemDto != null) {
            stickerItemOwner.setText(itemDto.getOwner());
        }
    }
}

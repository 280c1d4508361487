/*
 * Inflates the static row shown while a package's sticker list is still empty, and it needs no
 * binding.
 */
package com.obtazo.curry.sticker.item;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obtazo.curry.R;

public class StickerLoadingVh extends RecyclerView.ViewHolder {

    public StickerLoadingVh(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_item_loading, parent, false));
    }

}

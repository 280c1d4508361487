/*
 * Inflates the board banner row and wires its two buttons to caller-supplied listeners: one goes
 * to the board and one starts a new article.
 */
package com.obtazo.curry.forum.view.reply;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;

public class BoardBannerViewHolder extends RecyclerView.ViewHolder {

    public BoardBannerViewHolder(ViewGroup parent, View.OnClickListener onGotoBoardListener, View.OnClickListener onCreateArticleListener) {
        // The layout is inflated against the parent but not attached to it, because RecyclerView
        // attaches the row itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_board_banner, parent, false));
        itemView.findViewById(R.id.gotoBoardBtn).setOnClickListener(onGotoBoardListener);
        itemView.findViewById(R.id.gotoCreateArticleBtn).setOnClickListener(onCreateArticleListener);
    }

}

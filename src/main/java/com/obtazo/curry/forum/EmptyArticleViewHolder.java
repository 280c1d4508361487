/*
 * RecyclerView holder for the placeholder row shown in place of an empty article list.
 */
package com.obtazo.curry.forum;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;

public class EmptyArticleViewHolder extends RecyclerView.ViewHolder {

    public static EmptyArticleViewHolder create(ViewGroup viewGroup) {
        // The row is inflated with attachToRoot false, since the RecyclerView attaches item views
        // itself.
        return new EmptyArticleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_empty_article, viewGroup, false));
    }

    private EmptyArticleViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Holds a RecyclerView row for an article of a type that has no dedicated row. bind hands the view
 * model to the template view's bindUnknown along with the stored update time, and forwards taps on
 * the row to the listener given at construction.
 */
package com.obtazo.curry.forum;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.view.AbstractArticleTemplateView;

public class UnknownArticleVMViewHolder extends RecyclerView.ViewHolder {

    private final AbstractArticleTemplateView articleTemplateView;
    private final OnClickListener<ArticleViewModel> onItemClickListener;
    private Long localLastUpdateTimeForBoard;


    public UnknownArticleVMViewHolder(View itemView, OnClickListener<ArticleViewModel> onItemClickListener) {
        super(itemView);
        this.localLastUpdateTimeForBoard = localLastUpdateTimeForBoard;

        articleTemplateView = (AbstractArticleTemplateView) itemView.findViewById(R.id.articleTemplateView);
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The click listener is set again on each bind so that a recycled holder reports the article
     * it currently shows.
     */
    public void bind(final ArticleViewModel articleViewModel) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(articleViewModel);
            }
        });
        articleTemplateView.bindUnknown(articleViewModel, localLastUpdateTimeForBoard);
    }
}

/*
 * Holds a RecyclerView row for a YouTube article: a thumbnail image loaded from the network and
 * the common article template view. bind loads the first thumbnail's original URL, fills the
 * template with the view model and forwards row taps to the listener given at construction.
 */
package com.obtazo.curry.forum;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.model.article.YoutubeArticle;
import com.obtazo.curry.forum.view.AbstractArticleTemplateView;
import com.obtazo.volley.toolbox.NetworkImageView;

public class YoutubeArticleVMViewHolder extends RecyclerView.ViewHolder {

    private final OnClickListener<ArticleViewModel> onItemClickListener;
    private final NetworkImageView imageView;
    private final AbstractArticleTemplateView articleTemplateView;

    public YoutubeArticleVMViewHolder(View itemView, OnClickListener<ArticleViewModel> onItemClickListener) {
        super(itemView);
        this.onItemClickListener = onItemClickListener;
        this.articleTemplateView = (AbstractArticleTemplateView) itemView.findViewById(R.id.articleTemplateView);
        this.imageView = (NetworkImageView) itemView.findViewById(R.id.youtubeThumbnailView);
    }


    /**
     * The article body must be a YoutubeArticle with at least one thumbnail URL, otherwise the
     * cast or get(0) throws.
     */
    public void bind(final ArticleViewModel articleViewModel) {
        YoutubeArticle youtubeArticle = (YoutubeArticle) articleViewModel.getArticleBody();

        imageView.setImageUrl(youtubeArticle.getThumbnailUrls().get(0).getOriginal(), CurryManagers.imageLoader);
        articleTemplateView.bind(articleViewModel);
        // The listener is rebound on each bind so that taps on a recycled row report its current
        // article.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(articleViewModel);
            }
        });
    }
}

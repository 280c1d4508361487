/*
 * Shows the thumbnail of a YouTube article and plays the video when the thumbnail is tapped.
 * Either bind overload stores the YoutubeArticle for the tap handler and loads the first
 * thumbnail's original image.
 */
package com.obtazo.curry.forum.view.reply;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.YoutubeArticle;
import com.obtazo.curry.util.YoutubeUtil;
import com.obtazo.volley.toolbox.NetworkImageView;

class YoutubeArticleViewHolder extends RecyclerView.ViewHolder {

    private final NetworkImageView networkImageView;
    /**
     * Null until the first bind; the tap handler checks for that and ignores taps before then.
     */
    private YoutubeArticle youtubeArticle;

    public YoutubeArticleViewHolder(View itemView) {
        super(itemView);
        networkImageView = (NetworkImageView) itemView.findViewById(R.id.youtubeThumbnailView);
        networkImageView.setOnClickListener(v -> {
            if (youtubeArticle != null) {
                // The row's context must be an Activity for this cast to succeed.
                YoutubeUtil.playYoutubeVideo((Activity) itemView.getContext(), youtubeArticle.getYoutubeVideoId());
            }
        });
    }

    public void bind(Article article) {
        // The article body must be a YoutubeArticle with at least one thumbnail, or the cast or
        // get(0) throws.
        youtubeArticle = (YoutubeArticle) article.getArticleBody();
        networkImageView.setImageUrl(youtubeArticle.getThumbnailUrls().get(0).getOriginal(), CurryManagers.imageLoader);
    }

    /**
     * Takes the YouTube body directly, for callers that have no wrapping Article.
     */
    public void bind(YoutubeArticle youtubeArticle) {
        this.youtubeArticle = youtubeArticle;
        networkImageView.setImageUrl(youtubeArticle.getThumbnailUrls().get(0).getOriginal(), CurryManagers.imageLoader);
    }

}

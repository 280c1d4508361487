/*
 * Binds one suggested-article row: header, title and an optional thumbnail, with a play marker for
 * video articles. Taps on the row are forwarded to a click listener. The tap handler is set once
 * in the constructor and reads the article field at tap time, so it reports whichever article was
 * bound last, and it does nothing before the first bind.
 */
package com.obtazo.curry.forum.view.reply;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.curry.forum.model.article.YoutubeArticle;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.List;

public class ArticleSuggestViewHolder extends RecyclerView.ViewHolder {
    private final NetworkImageView icon;
    private final TextView title;
    private final TextView header;
    private final View playBtn;
    private final View content;
    private final View rootLayout;
    private final View newest;

    private Article article;

    public ArticleSuggestViewHolder(View itemView, OnClickListener<Article> onClickListener) {
        super(itemView);
        // The null check covers taps that arrive before any article has been bound.
        itemView.setOnClickListener(v -> {
            if (article != null) {
                onClickListener.onClick(article);
            }
        });


        icon = (NetworkImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.article_title);
        header = (TextView) itemView.findViewById(R.id.article_header);
        playBtn = itemView.findViewById(R.id.playBtn);
        content = itemView.findViewById(R.id.content);
        rootLayout = itemView.findViewById(R.id.rootLayout);
        newest = itemView.findViewById(R.id.newest);


    }

    /**
     * A null article hides the row's root layout and the newest marker instead of clearing the
     * text fields.
     */
    public void bind(Article article) {
        if (article == null) {
            rootLayout.setVisibility(View.GONE);
            newest.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);

            this.article = article;
            header.setText(article.getHeader());
            title.setText(article.getTitle());
            IArticleBody articleBody = article.getArticleBody();
            // Video articles always show the icon and play marker and take the first thumbnail, so
            // their thumbnail list must be non-empty or get(0) throws.
            if (articleBody instanceof YoutubeArticle) {
                playBtn.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);

                icon.setImageUrl(((YoutubeArticle) articleBody).getThumbnailUrls().get(0).resolveSmall2(), CurryManagers.imageLoader);
            } else {
                List<ThumbnailUrl> thumbnailUrls = article.resolveNormalThumbnailUrls();
                // With no thumbnails the icon is hidden, so no empty image takes up space.
                // Otherwise the small2 size of the first thumbnail is loaded through the shared
                // image loader.
                if (thumbnailUrls.size() == 0) {
                    playBtn.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                } else {
                    playBtn.setVisibility(View.GONE);
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageUrl(thumbnailUrls.get(0).resolveSmall2(), CurryManagers.imageLoader);
                }
            }
        }

    }


}

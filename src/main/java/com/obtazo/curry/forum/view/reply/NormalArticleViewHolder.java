/*
 * Shows one article picture that keeps its aspect ratio while filling the row width. Tapping it
 * opens a full-screen image viewer with the last bound URL and article.
 */
package com.obtazo.curry.forum.view.reply;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.ForumImageViewerActivity;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.view.MatchWidthKeepAspectRatioNetworkImageView;

class NormalArticleViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final MatchWidthKeepAspectRatioNetworkImageView articlePictureImageView;
    private String url;
    private Article article;

    public NormalArticleViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        articlePictureImageView = (MatchWidthKeepAspectRatioNetworkImageView) itemView.findViewById(R.id.articlePictureImageView);
        // The listener reads url and article when the tap happens, so it uses whatever bind stored
        // last.
        articlePictureImageView.setOnClickListener(v -> context.startActivity(new ForumImageViewerActivity.CreateIntent(context, url, article)));
        // The avatar drawable is registered as the default image, with center-crop scaling, for
        // when no picture is loaded.
        articlePictureImageView.setDefaultImageResId(R.drawable.avatar, ImageView.ScaleType.CENTER_CROP, CurryManagers.imageLoader);
    }

    public void bind(String url, Article article) {
        this.url = url;
        this.article = article;
        articlePictureImageView.setImageUrl(url, CurryManagers.imageLoader);
    }

}

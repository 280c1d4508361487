package com.obtazo.curry.timeline;

import android.view.View;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.model.article.YoutubeArticle;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;

import java.util.List;

public class TimelineYoutubeArticleHolder extends TimelineNormalArticleHolder {

    private final View playBtn;

    public TimelineYoutubeArticleHolder(View itemView, OnClickListener<ArticleViewModel> onItemClickListener) {
        super(itemView, onItemClickListener);

        playBtn = itemView.findViewById(R.id.playBtn);
    }

    @Override
    public void bind(ArticleViewModel articleViewModel) {
        this.articleViewModel = articleViewModel;

        final YoutubeArticle youtubeArticle = (YoutubeArticle) articleViewModel.getArticleBody();
        List<ThumbnailUrl> thumbnailUrls = youtubeArticle.getThumbnailUrls();
        if (thumbnailUrls.isEmpty()) {
            icon.setVisibility(View.GONE);
            playBtn.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            playBtn.setVisibility(View.VISIBLE);
            icon.setImageUrl(thumbnailUrls.get(0).getOriginal(), CurryManagers.imageLoader);
        }

        title.setText(articleViewModel.getArticleBody().getHeader());
        time.setText(articleViewModel.getRelativeCreateTime());
    }
}

package com.obtazo.curry.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.List;

public class TimelineNormalArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final OnClickListener<ArticleViewModel> onItemClickListener;

    protected final TextView title;
    protected final TextView time;
    protected final NetworkImageView icon;

    protected ArticleViewModel articleViewModel;

    public TimelineNormalArticleHolder(View itemView, OnClickListener<ArticleViewModel> onItemClickListener) {
        super(itemView);
        this.onItemClickListener = onItemClickListener;

        title = (TextView) itemView.findViewById(R.id.timelineTitle);
        time = (TextView) itemView.findViewById(R.id.timelineLastTime);
        icon = (NetworkImageView) itemView.findViewById(R.id.timelineIcon);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onItemClickListener.onClick(articleViewModel);
    }

    public void bind(ArticleViewModel articleViewModel) {
        this.articleViewModel = articleViewModel;

        List<ThumbnailUrl> thumbnailUrls = articleViewModel.resolveNormalThumbnailUrls();
        if (thumbnailUrls.isEmpty()) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageUrl(thumbnailUrls.get(0).resolveSmall2(), CurryManagers.imageLoader);
        }

        title.setText(articleViewModel.getArticleBody().getHeader());
        time.setText(articleViewModel.getRelativeCreateTime());
    }
}

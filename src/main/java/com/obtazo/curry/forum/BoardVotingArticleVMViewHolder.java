/*
 * Binds a list row for a board-voting article: the shared article template shows the common
 * fields, and a voting layout shows the vote title and icon. A click on the row passes the bound
 * view model to the supplied listener.
 */
package com.obtazo.curry.forum;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.model.article.BoardVotingArticle;
import com.obtazo.curry.forum.view.AbstractArticleTemplateView;
import com.obtazo.curry.forum.widget.VotingInfoInArticleListLayout;

public class BoardVotingArticleVMViewHolder extends RecyclerView.ViewHolder {
    private final AbstractArticleTemplateView articleTemplateView;
    private final VotingInfoInArticleListLayout boardVotingInfoLayout;
    private final OnClickListener<ArticleViewModel> onItemClickListener;

    public BoardVotingArticleVMViewHolder(View itemView, OnClickListener<ArticleViewModel> onItemClickListener) {
        super(itemView);
        this.onItemClickListener = onItemClickListener;
        articleTemplateView = (AbstractArticleTemplateView) itemView.findViewById(R.id.articleTemplateView);
        boardVotingInfoLayout = (VotingInfoInArticleListLayout) itemView.findViewById(R.id.votingPreviewer);
    }

    public void bind(ArticleViewModel articleViewModel) {
        articleTemplateView.bind(articleViewModel);
        itemView.setOnClickListener(v -> onItemClickListener.onClick(articleViewModel));
        // The cast requires that this holder is only bound to view models whose body is a
        // BoardVotingArticle; any other body throws ClassCastException.
        BoardVotingArticle article = (BoardVotingArticle) articleViewModel.getArticleBody();
        boardVotingInfoLayout.setInfo(article.getBoardVotingTitle(), article.getBoardVotingIcon());
    }
}

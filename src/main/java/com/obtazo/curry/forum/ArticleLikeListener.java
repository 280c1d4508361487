/*
 * Handles a like on the article shown in an ArticleReplyListFragment. It logs an analytics event,
 * sends a like request built from the fragment's board and article fields, ties that request to
 * the fragment's session and plays the like animation. The fragment's board and article must
 * already be set when a like arrives.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.widget.OnLikeListener;
import com.obtazo.curry.lifecycle.IManagedActivity;

class ArticleLikeListener extends OnLikeListener<Article> {
    final ArticleReplyListFragment fragment;

    ArticleLikeListener(ArticleReplyListFragment fragment, IManagedActivity manageActivity) {
        super(manageActivity);
        this.fragment = fragment;
    }

    @Override
    protected void onLike(Article article) {
        fragment.appEventsLogger.logEvent("like_article");
        fragment
                .addToSession(
                        CurryManagers.forumDaemon.likeArticle(
                                fragment.boardDto.getId(),
                                fragment.boardDto.getTitle(),
                                fragment.boardDto.getBoardCategoryDto().getBoardCategoryId(),
                                fragment.article.getArticleId(),
                                fragment.article.getLikeCount()
                        )
                )
                .whenComplete(
                        // nothing to do once the like request finishes
                        () -> {
                        }
                );
        // The animation starts as soon as the request is issued; nothing here waits for the
        // request's outcome.
        fragment.likeAnimationImageView.playLikeAnimation();
    }

}

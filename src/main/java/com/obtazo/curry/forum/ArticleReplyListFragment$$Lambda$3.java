/*
 * Handles a failed article delete by passing the DomainException to the fragment's
 * _lambda$deleteArticleByAuthorOrBoardCreator$749.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.DomainException;
import com.obtazo.future.Consumer;

final class ArticleReplyListFragment$$Lambda$3 implements Consumer {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$3(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static Consumer lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$3(articleReplyListFragment);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The cast admits only DomainException, so a different exception type given to this
        // consumer fails here rather than reaching the fragment's handler.
        this.fragment._lambda$deleteArticleByAuthorOrBoardCreator$749((DomainException) obj);
    }
}

/*
 * Reacts to completion of an article delete by calling the fragment's
 * _lambda$deleteArticleByAuthorOrBoardCreator$748.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Consumer;

final class ArticleReplyListFragment$$Lambda$2 implements Consumer {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$2(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static Consumer lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$2(articleReplyListFragment);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // Void's only value is null, so this consumer fits a completion with no payload, and any
        // non-null object would fail the cast.
        this.fragment._lambda$deleteArticleByAuthorOrBoardCreator$748((Void) obj);
    }
}

/*
 * Reacts to completion of a top-article change by calling the fragment's
 * _lambda$updateTopArticleByBoardCreator$784 with the requested top state.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Consumer;

final class ArticleReplyListFragment$$Lambda$31 implements Consumer {
    private final ArticleReplyListFragment fragment;
    /**
     * Keeps the top value that was requested, since the Void completion itself carries no data
     * saying what was changed.
     */
    private final boolean top;

    private ArticleReplyListFragment$$Lambda$31(ArticleReplyListFragment articleReplyListFragment, boolean top) {
        this.fragment = articleReplyListFragment;
        this.top = top;
    }

    public static Consumer lambdaFactory$(ArticleReplyListFragment articleReplyListFragment, boolean top) {
        return new ArticleReplyListFragment$$Lambda$31(articleReplyListFragment, top);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The cast to Void admits only null, so this consumer fits a completion with no result.
        this.fragment._lambda$updateTopArticleByBoardCreator$784(this.top, (Void) obj);
    }
}

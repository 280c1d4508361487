/*
 * Handles the failure side of sending a reply by giving the Exception to the fragment's
 * _lambda$sendReplyWithCreateFunction$777.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Consumer;

final class ArticleReplyListFragment$$Lambda$24 implements Consumer {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$24(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static Consumer lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$24(articleReplyListFragment);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The cast to Exception means an Error or other Throwable payload would fail here instead
        // of reaching the fragment.
        this.fragment._lambda$sendReplyWithCreateFunction$777((Exception) obj);
    }
}

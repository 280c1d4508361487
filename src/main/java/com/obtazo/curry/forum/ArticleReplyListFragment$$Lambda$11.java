/*
 * Passes a long press whose payload is a plain Object to the fragment's
 * _lambda$initReplyListView$762, using the package's own OnLongClickListener rather than the View
 * one.
 */
package com.obtazo.curry.forum;

final class ArticleReplyListFragment$$Lambda$11 implements OnLongClickListener {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$11(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static OnLongClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$11(articleReplyListFragment);
    }

    @Override
    public boolean onLongClick(Object obj) {
        // The object is forwarded without a cast, and the fragment's boolean result is returned as
        // is.
        return this.fragment._lambda$initReplyListView$762(obj);
    }
}

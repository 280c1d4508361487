/*
 * Forwards a view click to the fragment's _lambda$initReplyListView$763 method.
 */
package com.obtazo.curry.forum;

import android.view.View;

final class ArticleReplyListFragment$$Lambda$12 implements View.OnClickListener {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$12(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static View.OnClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$12(articleReplyListFragment);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed through and nothing else is held, so one instance can serve
        // several views of the same fragment.
        this.fragment._lambda$initReplyListView$763(view);
    }
}

/*
 * Routes a long press on a view to the fragment's _lambda$initReplyListView$759 and keeps no state
 * except the fragment reference.
 */
package com.obtazo.curry.forum;

import android.view.View;

final class ArticleReplyListFragment$$Lambda$10 implements View.OnLongClickListener {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$10(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static View.OnLongClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$10(articleReplyListFragment);
    }

    @Override
    public boolean onLongClick(View view) {
        // The fragment's boolean is returned unchanged, so the fragment alone decides whether the
        // long press counts as handled.
        return this.fragment._lambda$initReplyListView$759(view);
    }
}

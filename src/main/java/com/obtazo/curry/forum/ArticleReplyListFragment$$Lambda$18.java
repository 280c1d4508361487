/*
 * Forwards a view click to the fragment's _lambda$initReplyInputWidget$768 method.
 */
package com.obtazo.curry.forum;

import android.view.View;

final class ArticleReplyListFragment$$Lambda$18 implements View.OnClickListener {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$18(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static View.OnClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$18(articleReplyListFragment);
    }

    @Override
    public void onClick(View view) {
        // Only the clicked view is passed, so any other state the fragment method needs must come
        // from the fragment itself.
        this.fragment._lambda$initReplyInputWidget$768(view);
    }
}

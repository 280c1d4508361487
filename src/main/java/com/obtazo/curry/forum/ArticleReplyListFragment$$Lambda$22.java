/*
 * Forwards a view click to the fragment's _lambda$createGalleryButtonClickListener$773.
 */
package com.obtazo.curry.forum;

import android.view.View;

final class ArticleReplyListFragment$$Lambda$22 implements View.OnClickListener {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$22(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static View.OnClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$22(articleReplyListFragment);
    }

    @Override
    public void onClick(View view) {
        // The listener holds only the fragment, so each click goes through the fragment method
        // with the clicked view as its only argument.
        this.fragment._lambda$createGalleryButtonClickListener$773(view);
    }
}

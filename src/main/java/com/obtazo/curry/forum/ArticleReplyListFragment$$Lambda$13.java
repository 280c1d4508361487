/*
 * Turns a click from the package's OnClickListener, which hands over an untyped Object, into a
 * typed Article call on the fragment.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;

final class ArticleReplyListFragment$$Lambda$13 implements OnClickListener {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$13(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static OnClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$13(articleReplyListFragment);
    }

    @Override
    public void onClick(Object obj) {
        // The cast throws ClassCastException if the listener is ever given a payload that is not
        // an Article, while a null payload passes straight through.
        this.fragment._lambda$initReplyListView$764((Article) obj);
    }
}

/*
 * Receives an Article value and hands it to the fragment's _lambda$updateArticleHeader$783.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.future.Consumer;

final class ArticleReplyListFragment$$Lambda$30 implements Consumer {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$30(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static Consumer lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$30(articleReplyListFragment);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The value is cast to Article with no check, so any other type throws ClassCastException,
        // while null reaches the fragment method unchanged.
        this.fragment._lambda$updateArticleHeader$783((Article) obj);
    }
}

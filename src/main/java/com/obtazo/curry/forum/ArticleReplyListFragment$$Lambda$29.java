/*
 * Receives an Article value and passes it to the fragment's _lambda$updateArticleTitle$782.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.future.Consumer;

final class ArticleReplyListFragment$$Lambda$29 implements Consumer {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$29(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static Consumer lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$29(articleReplyListFragment);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // A non-Article value throws ClassCastException here before the fragment is reached, and
        // since accept declares Exception, failures propagate to the caller.
        this.fragment._lambda$updateArticleTitle$782((Article) obj);
    }
}

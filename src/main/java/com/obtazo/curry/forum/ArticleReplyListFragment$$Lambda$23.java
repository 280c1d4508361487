/*
 * Receives the ArticleReply produced by sending a reply and passes it to the fragment's
 * _lambda$sendReplyWithCreateFunction$776.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.future.Consumer;

final class ArticleReplyListFragment$$Lambda$23 implements Consumer {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$23(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static Consumer lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$23(articleReplyListFragment);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // A value that is not an ArticleReply fails the cast before the fragment is called, while
        // null passes through to the fragment method.
        this.fragment._lambda$sendReplyWithCreateFunction$776((ArticleReply) obj);
    }
}

/*
 * Defers a reply-list request until supply is called, then returns the fragment's
 * _lambda$tryListReply$789 result.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.util.MoreFutures;

final class ArticleReplyListFragment$$Lambda$34 implements MoreFutures.Supplier {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$34(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static MoreFutures.Supplier lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$34(articleReplyListFragment);
    }

    @Override
    public Object supply() {
        // Each supply call invokes the fragment method again, with no caching, so repeated calls
        // can start repeated requests.
        return this.fragment._lambda$tryListReply$789();
    }
}

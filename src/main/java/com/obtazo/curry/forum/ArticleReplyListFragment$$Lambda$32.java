/*
 * Reacts to completion of an abuse report by calling the fragment's
 * _lambda$reportAbuseArticle$785.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Consumer;

final class ArticleReplyListFragment$$Lambda$32 implements Consumer {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$32(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static Consumer lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$32(articleReplyListFragment);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The Void cast means a non-null value fails here, so this consumer is for a completion
        // with no payload.
        this.fragment._lambda$reportAbuseArticle$785((Void) obj);
    }
}

/*
 * MoreFutures.Supplier bound to an ArticleReplyListFragment$3, whose supply returns what the
 * listener's _lambda$onSend$775 returns.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.util.MoreFutures;

import java.lang.invoke.LambdaForm$Hidden;

final class ArticleReplyListFragment$3$$Lambda$2 implements MoreFutures.Supplier {
    private final ArticleReplyListFragment$3 listener;

    private ArticleReplyListFragment$3$$Lambda$2(ArticleReplyListFragment$3 listener) {
        this.listener = listener;
    }

    /**
     * Each call makes a new supplier tied to the given listener.
     */
    public static MoreFutures.Supplier lambdaFactory$(ArticleReplyListFragment$3 listener) {
        return new ArticleReplyListFragment$3$$Lambda$2(listener);
    }

    @Override
    @LambdaForm$Hidden
    public Object supply() {
        // The value is returned as a plain Object, with no cast or check applied here.
        return  listener. _lambda$onSend$775 ();
    }
}

/*
 * Consumer of a Void completion value that captures a fragment and one reply, then calls the
 * fragment's _lambda$null$746 with that reply when the value arrives.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ArticleReplyListFragment$$Lambda$43 implements Consumer<Void> {
    private final ArticleReplyListFragment fragment;
    private final ArticleReply reply;

    private ArticleReplyListFragment$$Lambda$43(ArticleReplyListFragment fragment, ArticleReply reply) {
        this.fragment = fragment;
        this.reply = reply;
    }

    /**
     * The reply is captured at creation, so the callback acts on that reply whatever the fragment
     * shows later.
     */
    public static Consumer<Void> lambdaFactory$(ArticleReplyListFragment fragment, ArticleReply reply) {
        return new ArticleReplyListFragment$$Lambda$43(fragment, reply);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Void nothing) throws Exception {
        // A Void argument can only be null; it is passed along to match the target's signature.
        fragment._lambda$null$746(reply, nothing);
    }
}

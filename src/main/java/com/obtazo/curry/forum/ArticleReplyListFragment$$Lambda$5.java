/*
 * Consumer of a Void completion value that captures a fragment and one reply, then calls the
 * fragment's _lambda$deleteArticleReplyByAuthor$751 with that reply.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ArticleReplyListFragment$$Lambda$5 implements Consumer<Void> {
    private final ArticleReplyListFragment fragment;
    private final ArticleReply reply;

    private ArticleReplyListFragment$$Lambda$5(ArticleReplyListFragment fragment, ArticleReply reply) {
        this.fragment = fragment;
        this.reply = reply;
    }

    /**
     * The reply is fixed at creation, so the later callback refers to the reply chosen when it was
     * built.
     */
    public static Consumer<Void> lambdaFactory$(ArticleReplyListFragment fragment, ArticleReply reply) {
        return new ArticleReplyListFragment$$Lambda$5(fragment, reply);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Void nothing) throws Exception {
        // A Void argument can only be null; it is forwarded only to match the target method's
        // parameters.
        fragment._lambda$deleteArticleReplyByAuthor$751(reply, nothing);
    }
}

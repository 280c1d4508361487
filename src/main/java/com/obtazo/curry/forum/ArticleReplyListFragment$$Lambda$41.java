/*
 * Wraps an ArticleReplyListFragment as a Consumer of a Boolean result, forwarding the value to the
 * fragment's _lambda$null$752.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ArticleReplyListFragment$$Lambda$41 implements Consumer<Boolean> {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$41(ArticleReplyListFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer<Boolean> lambdaFactory$(ArticleReplyListFragment fragment) {
        return new ArticleReplyListFragment$$Lambda$41(fragment);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Boolean result) throws Exception {
        // The boxed Boolean is passed through unchanged, so a null result reaches the fragment as
        // null.
        fragment._lambda$null$752(result);
    }
}

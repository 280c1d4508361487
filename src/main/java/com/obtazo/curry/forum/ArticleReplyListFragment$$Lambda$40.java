/*
 * Wraps an ArticleReplyListFragment as a Runnable whose run calls the fragment's _lambda$null$756.
 */
package com.obtazo.curry.forum;

import java.lang.invoke.LambdaForm$Hidden;

final class ArticleReplyListFragment$$Lambda$40 implements Runnable {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$40(ArticleReplyListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A new Runnable is made for each call, bound to the given fragment.
     */
    public static Runnable lambdaFactory$(ArticleReplyListFragment fragment) {
        return new ArticleReplyListFragment$$Lambda$40(fragment);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        fragment._lambda$null$756();
    }
}

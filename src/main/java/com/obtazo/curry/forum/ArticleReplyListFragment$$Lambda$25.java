/*
 * Runs the fragment's _lambda$sendReplyWithCreateFunction$778 with no arguments.
 */
package com.obtazo.curry.forum;

final class ArticleReplyListFragment$$Lambda$25 implements Runnable {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$25(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static Runnable lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$25(articleReplyListFragment);
    }

    @Override
    public void run() {
        // Takes no input, so the step it triggers cannot depend on whether the send worked.
        this.fragment._lambda$sendReplyWithCreateFunction$778();
    }
}

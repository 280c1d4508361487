/*
 * Runs the fragment's _lambda$reportAbuseArticle$786 with no arguments.
 */
package com.obtazo.curry.forum;

final class ArticleReplyListFragment$$Lambda$33 implements Runnable {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$33(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static Runnable lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$33(articleReplyListFragment);
    }

    @Override
    public void run() {
        // Nothing is captured except the fragment, so the step it triggers depends only on
        // fragment state when it runs.
        this.fragment._lambda$reportAbuseArticle$786();
    }
}

/*
 * Wraps an ArticleReplyListFragment as a Consumer of ForumArticleNotFoundException, so the
 * exception is passed to the fragment's _lambda$null$788.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.ForumArticleNotFoundException;
import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ArticleReplyListFragment$$Lambda$36 implements Consumer<ForumArticleNotFoundException> {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$36(ArticleReplyListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call makes a new wrapper bound to the given fragment.
     */
    public static Consumer<ForumArticleNotFoundException> lambdaFactory$(ArticleReplyListFragment fragment) {
        return new ArticleReplyListFragment$$Lambda$36(fragment);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(ForumArticleNotFoundException e) throws Exception {
        // The exception arrives as a value here and is not rethrown by this method.
        fragment._lambda$null$788(e);
    }
}

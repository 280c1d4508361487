/*
 * Wraps an ArticleReplyListFragment as a Consumer of reply lists, so a delivered list is handed to
 * the fragment's _lambda$null$787.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final class ArticleReplyListFragment$$Lambda$35 implements Consumer<List<ArticleReply>> {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$35(ArticleReplyListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call makes a new wrapper holding only the given fragment.
     */
    public static Consumer<List<ArticleReply>> lambdaFactory$(ArticleReplyListFragment fragment) {
        return new ArticleReplyListFragment$$Lambda$35(fragment);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(List<ArticleReply> replies) throws Exception {
        // Anything the fragment method throws propagates, since accept declares Exception.
        fragment._lambda$null$787(replies);
    }
}

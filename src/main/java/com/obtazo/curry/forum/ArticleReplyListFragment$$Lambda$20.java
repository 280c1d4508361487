/*
 * Hands an AccountAliasDto value to the fragment's _lambda$initReplyInputAliasHint$771.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.future.Consumer;

final class ArticleReplyListFragment$$Lambda$20 implements Consumer {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$20(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static Consumer lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$20(articleReplyListFragment);
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The cast to AccountAliasDto fails with ClassCastException on any other type; null passes
        // through, so the fragment method must cope with a missing alias.
        this.fragment._lambda$initReplyInputAliasHint$771((AccountAliasDto) obj);
    }
}

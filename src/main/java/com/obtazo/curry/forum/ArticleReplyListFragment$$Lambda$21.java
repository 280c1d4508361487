/*
 * Defers a sticker send until supply is called, then returns whatever the fragment's
 * _lambda$onSendSticker$772 produces.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.util.MoreFutures;

final class ArticleReplyListFragment$$Lambda$21 implements MoreFutures.Supplier {
    private final ArticleReplyListFragment fragment;
    /**
     * The sticker string is fixed at construction, so every call to supply reuses the same value.
     */
    private final String sticker;

    private ArticleReplyListFragment$$Lambda$21(ArticleReplyListFragment articleReplyListFragment, String str) {
        this.fragment = articleReplyListFragment;
        this.sticker = str;
    }

    public static MoreFutures.Supplier lambdaFactory$(ArticleReplyListFragment articleReplyListFragment, String str) {
        return new ArticleReplyListFragment$$Lambda$21(articleReplyListFragment, str);
    }

    @Override
    public Object supply() {
        // Nothing runs until supply is invoked, so the caller of the supplier controls when the
        // fragment method executes and how often.
        return this.fragment._lambda$onSendSticker$772(this.sticker);
    }
}

/*
 * Relays an emoji choice from EmojiWidget to the fragment's _lambda$initReplyInputWidget$769.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.chat.widget.EmojiWidget;

final class ArticleReplyListFragment$$Lambda$19 implements EmojiWidget.OnSelectListener {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$19(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static EmojiWidget.OnSelectListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$19(articleReplyListFragment);
    }

    @Override
    public void onSelect(String str, EmojiWidget.SelectionContext selectionContext) {
        // Both the selected string and its SelectionContext are passed on unchanged, leaving it to
        // the fragment to decide how the selection is applied to the reply input.
        this.fragment._lambda$initReplyInputWidget$769(str, selectionContext);
    }
}

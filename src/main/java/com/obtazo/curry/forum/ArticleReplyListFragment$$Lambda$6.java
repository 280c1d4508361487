/*
 * Reply listener that turns a request to reply to a user into a mention in the message input. It
 * holds the InputMessageWidget directly rather than the fragment.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.chat.widget.InputMessageWidget;
import com.obtazo.curry.forum.view.ArticleReplyView;

import java.lang.invoke.LambdaForm$Hidden;

final class ArticleReplyListFragment$$Lambda$6 implements ArticleReplyView.OnReplyListener {
    private final InputMessageWidget widget;

    private ArticleReplyListFragment$$Lambda$6(InputMessageWidget widget) {
        this.widget = widget;
    }

    public static ArticleReplyView.OnReplyListener lambdaFactory$(InputMessageWidget widget) {
        return new ArticleReplyListFragment$$Lambda$6(widget);
    }

    @Override
    @LambdaForm$Hidden
    public void onReplyTo(String uid, String displayName) {
        // The user id and display name go to insertMention in the same order they arrive.
        widget.insertMention(uid, displayName);
    }
}

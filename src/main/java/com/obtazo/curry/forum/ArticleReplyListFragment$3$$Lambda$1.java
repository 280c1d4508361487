/*
 * Raw Function that binds an ArticleReplyListFragment$3 and an EditText, and applies the
 * listener's _lambda$isValid$774 to the text field and the incoming join action.
 */
package com.obtazo.curry.forum;

import android.widget.EditText;

import com.obtazo.future.Function;

import java.lang.invoke.LambdaForm$Hidden;

final class ArticleReplyListFragment$3$$Lambda$1 implements Function {
    private final ArticleReplyListFragment$3 listener;
    private final EditText text;

    private ArticleReplyListFragment$3$$Lambda$1(ArticleReplyListFragment$3 listener, EditText text) {
        this.listener = listener;
        this.text = text;
    }

    /**
     * Each call makes a new function tied to the given listener and text field.
     */
    public static Function lambdaFactory$(ArticleReplyListFragment$3 listener, EditText text) {
        return new ArticleReplyListFragment$3$$Lambda$1(listener, text);
    }

    @Override
    @LambdaForm$Hidden
    public Object apply( Object action) throws Exception {
        // The input is cast to ForumDaemon.JoinAction, so any other type fails with a
        // ClassCastException; the result is returned untyped.
        return  listener. _lambda$isValid$774 (text, (ForumDaemon.JoinAction) action);
    }
}

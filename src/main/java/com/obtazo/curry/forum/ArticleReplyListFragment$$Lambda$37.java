/*
 * Dialog click listener that forwards the dialog and the pressed button to the static
 * ArticleReplyListFragment._lambda$null$761.
 */
package com.obtazo.curry.forum;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class ArticleReplyListFragment$$Lambda$37 implements DialogInterface.OnClickListener {
    /**
     * It holds no state, so this one instance is created once and every factory call returns it.
     */
    private static final ArticleReplyListFragment$$Lambda$37 instance = new ArticleReplyListFragment$$Lambda$37();

    private ArticleReplyListFragment$$Lambda$37() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialog, int which) {
        ArticleReplyListFragment._lambda$null$761(dialog, which);
    }
}

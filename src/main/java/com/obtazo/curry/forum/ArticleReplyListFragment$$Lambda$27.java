/*
 * Handles a dialog button click by calling the fragment's _lambda$onOptionsItemSelected$780 with
 * the dialog and button index.
 */
package com.obtazo.curry.forum;

import android.content.DialogInterface;

final class ArticleReplyListFragment$$Lambda$27 implements DialogInterface.OnClickListener {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$27(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$27(articleReplyListFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the fragment is captured, so the method reads whatever fragment state exists when
        // the button is pressed, not when the dialog was created.
        this.fragment._lambda$onOptionsItemSelected$780(dialogInterface, which);
    }
}

/*
 * Handles a dialog button click by calling the fragment's _lambda$onOptionsItemSelected$779 with
 * the dialog and the pressed button index.
 */
package com.obtazo.curry.forum;

import android.content.DialogInterface;

final class ArticleReplyListFragment$$Lambda$26 implements DialogInterface.OnClickListener {
    private final ArticleReplyListFragment fragment;

    private ArticleReplyListFragment$$Lambda$26(ArticleReplyListFragment articleReplyListFragment) {
        this.fragment = articleReplyListFragment;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment) {
        return new ArticleReplyListFragment$$Lambda$26(articleReplyListFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // No values are captured beyond the fragment, so all context for the action must come from
        // fragment state at click time.
        this.fragment._lambda$onOptionsItemSelected$779(dialogInterface, which);
    }
}

/*
 * Handles a dialog button click for the fragment's _lambda$onOptionsItemSelected$781, carrying a
 * boolean that was fixed when the dialog was built.
 */
package com.obtazo.curry.forum;

import android.content.DialogInterface;

final class ArticleReplyListFragment$$Lambda$28 implements DialogInterface.OnClickListener {
    private final ArticleReplyListFragment fragment;
    /**
     * Because the flag is final and set once, a dialog already showing keeps its original value
     * even if the fragment's state changes before the click.
     */
    private final boolean flag;

    private ArticleReplyListFragment$$Lambda$28(ArticleReplyListFragment articleReplyListFragment, boolean flag) {
        this.fragment = articleReplyListFragment;
        this.flag = flag;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment, boolean flag) {
        return new ArticleReplyListFragment$$Lambda$28(articleReplyListFragment, flag);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The captured flag goes first, then the dialog and button index, matching the fragment
        // method's parameter order.
        this.fragment._lambda$onOptionsItemSelected$781(this.flag, dialogInterface, which);
    }
}

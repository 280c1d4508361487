/*
 * Handles a dialog button click by calling the fragment's _lambda$showEditArticleDialog$766 with
 * the dialog's EditText, the dialog and the button index.
 */
package com.obtazo.curry.forum;

import android.content.DialogInterface;
import android.widget.EditText;

final class ArticleReplyListFragment$$Lambda$16 implements DialogInterface.OnClickListener {
    private final ArticleReplyListFragment fragment;
    /**
     * Only the EditText reference is captured, not its text, so any reading of what the user typed
     * happens at click time rather than when the dialog was built.
     */
    private final EditText editText;

    private ArticleReplyListFragment$$Lambda$16(ArticleReplyListFragment articleReplyListFragment, EditText editText) {
        this.fragment = articleReplyListFragment;
        this.editText = editText;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment, EditText editText) {
        return new ArticleReplyListFragment$$Lambda$16(articleReplyListFragment, editText);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The which value is forwarded untouched, so the fragment method can tell which dialog
        // button was pressed.
        this.fragment._lambda$showEditArticleDialog$766(this.editText, dialogInterface, which);
    }
}

/*
 * Handles a dialog button click in the edit-article dialog, handing the fragment both the input
 * field and the IArticleBody fixed when the dialog was built.
 */
package com.obtazo.curry.forum;

import android.content.DialogInterface;
import android.widget.EditText;

import com.obtazo.curry.forum.model.article.IArticleBody;

final class ArticleReplyListFragment$$Lambda$17 implements DialogInterface.OnClickListener {
    private final ArticleReplyListFragment fragment;
    private final EditText editText;
    /**
     * Holds the article body captured at construction, so the click acts on that object even if
     * the fragment shows another article later.
     */
    private final IArticleBody articleBody;

    private ArticleReplyListFragment$$Lambda$17(ArticleReplyListFragment articleReplyListFragment, EditText editText, IArticleBody iArticleBody) {
        this.fragment = articleReplyListFragment;
        this.editText = editText;
        this.articleBody = iArticleBody;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment, EditText editText, IArticleBody iArticleBody) {
        return new ArticleReplyListFragment$$Lambda$17(articleReplyListFragment, editText, iArticleBody);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Captured values go first, then the dialog and button index; the fragment method's
        // parameters must keep this order.
        this.fragment._lambda$showEditArticleDialog$767(this.editText, this.articleBody, dialogInterface, which);
    }
}

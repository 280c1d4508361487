/*
 * Adapts a dialog button click into a call on ArticleReplyListFragment, passing along the
 * ArticleReply that was fixed when the listener was built so the fragment method knows which reply
 * the click concerns.
 */
package com.obtazo.curry.forum;

import android.content.DialogInterface;

import com.obtazo.curry.forum.model.article.ArticleReply;

final class ArticleReplyListFragment$$Lambda$1 implements DialogInterface.OnClickListener {
    private final ArticleReplyListFragment fragment;
    private final ArticleReply articleReply;

    private ArticleReplyListFragment$$Lambda$1(ArticleReplyListFragment articleReplyListFragment, ArticleReply articleReply) {
        this.fragment = articleReplyListFragment;
        this.articleReply = articleReply;
    }

    /**
     * Instances come only from this factory because the constructor is private; both arguments are
     * stored as given, with no null check.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(ArticleReplyListFragment articleReplyListFragment, ArticleReply articleReply) {
        return new ArticleReplyListFragment$$Lambda$1(articleReplyListFragment, articleReply);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.fragment._lambda$showReportArticleReplyDialog$747(this.articleReply, dialogInterface, which);
    }
}

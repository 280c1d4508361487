/*
 * Dialog click listener that captures a fragment, a reply list, one reply, an article id and board
 * id, title and category id when built. On a click it passes these values, then the dialog and
 * button index, to the fragment's _lambda$null$758. The captured values stay fixed, so a click
 * uses the values from when the listener was made even if the fragment's data has changed since.
 */
package com.obtazo.curry.forum;

import android.content.DialogInterface;

import com.obtazo.curry.forum.model.article.ArticleReply;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final class ArticleReplyListFragment$$Lambda$38 implements DialogInterface.OnClickListener {
    private final ArticleReplyListFragment fragment;
    private final List<ArticleReply> replies;
    private final String articleId;
    private final ArticleReply reply;
    private final String boardId;
    private final String boardTitle;
    private final String categoryId;

    private ArticleReplyListFragment$$Lambda$38(ArticleReplyListFragment fragment, List<ArticleReply> replies, String articleId, ArticleReply reply, String boardId, String boardTitle, String categoryId) {
        this.fragment = fragment;
        this.replies = replies;
        this.articleId = articleId;
        this.reply = reply;
        this.boardId = boardId;
        this.boardTitle = boardTitle;
        this.categoryId = categoryId;
    }

    /**
     * Arguments must follow the field order; the id, title and category values are all Strings, so
     * a swapped pair would still compile.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(ArticleReplyListFragment fragment, List<ArticleReply> replies, String articleId, ArticleReply reply, String boardId, String boardTitle, String categoryId) {
        return new ArticleReplyListFragment$$Lambda$38(fragment, replies, articleId, reply, boardId, boardTitle, categoryId);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialog, int which) {
        // Captured values come first and the dialog and button index last, matching the target
        // method's parameter order.
        fragment._lambda$null$758(replies, articleId, reply, boardId, boardTitle, categoryId, dialog, which);
    }
}

/*
 * A view click listener that ties one Article to a ChattingActivity. On each click it calls
 * onArticleClick with that article and the view that was clicked.
 */
package com.obtazo.curry.chat;

import android.view.View;

import com.obtazo.curry.forum.model.article.Article;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$16 implements View.OnClickListener {
    private final ChattingActivity arg$1;
    private final Article arg$2;

    private ChattingActivity$$Lambda$16(ChattingActivity chattingActivity, Article article) {
        this.arg$1 = chattingActivity;
        this.arg$2 = article;
    }

    /**
     * Each call builds a new listener, so views bound to different articles each report their own
     * article.
     */
    public static View.OnClickListener lambdaFactory$(ChattingActivity chattingActivity, Article article) {
        return new ChattingActivity$$Lambda$16(chattingActivity, article);
    }

    @LambdaForm$Hidden
    public void onClick(View view) {
        this.arg$1.onArticleClick(this.arg$2, view);
    }
}

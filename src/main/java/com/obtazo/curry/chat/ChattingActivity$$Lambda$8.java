/*
 * A Consumer that casts the value it receives to Article and passes it to onHotArticle on the
 * captured activity. lambdaFactory$ builds one instance per call, bound to that activity.
 */
package com.obtazo.curry.chat;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$8 implements Consumer {
    private final ChattingActivity arg$1;

    private ChattingActivity$$Lambda$8(ChattingActivity chattingActivity) {
        this.arg$1 = chattingActivity;
    }

    public static Consumer lambdaFactory$(ChattingActivity chattingActivity) {
        return new ChattingActivity$$Lambda$8(chattingActivity);
    }

    @LambdaForm$Hidden
    public void accept(Object obj) throws Exception {
        this.arg$1.onHotArticle((Article) obj);
    }
}

/*
 * Supplies mention search to MentionTargetAdapter. search passes the query string to the static
 * ChattingActivity.searchMentionTargets and returns its IFuture, and because it holds no state one
 * shared instance is enough.
 */
package com.obtazo.curry.chat;

import com.obtazo.curry.forum.view.MentionTargetAdapter;
import com.obtazo.future.IFuture;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$2 implements MentionTargetAdapter.MentionSearcher {
    private static final ChattingActivity$$Lambda$2 instance = new ChattingActivity$$Lambda$2();

    private ChattingActivity$$Lambda$2() {
    }

    public static MentionTargetAdapter.MentionSearcher lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public IFuture search(String str) {
        return ChattingActivity.searchMentionTargets(str);
    }
}

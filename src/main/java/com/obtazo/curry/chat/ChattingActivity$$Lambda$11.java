/*
 * Forwards each value given to this Consumer to ChattingActivity.onOptionsLoaded after casting it
 * to List. A value of any other type fails the cast with ClassCastException.
 */
package com.obtazo.curry.chat;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final class ChattingActivity$$Lambda$11 implements Consumer {
    private final ChattingActivity arg$1;

    private ChattingActivity$$Lambda$11(ChattingActivity chattingActivity) {
        this.arg$1 = chattingActivity;
    }

    public static Consumer lambdaFactory$(ChattingActivity chattingActivity) {
        return new ChattingActivity$$Lambda$11(chattingActivity);
    }

    @LambdaForm$Hidden
    public void accept(Object obj) throws Exception {
        this.arg$1.onOptionsLoaded((List) obj);
    }
}

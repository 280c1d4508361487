/*
 * A Consumer for a result that carries no data. It casts the value to Void and calls onVoidResult
 * on the captured activity, so the call only signals that the work finished.
 */
package com.obtazo.curry.chat;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$15 implements Consumer {
    private final ChattingActivity arg$1;

    private ChattingActivity$$Lambda$15(ChattingActivity chattingActivity) {
        this.arg$1 = chattingActivity;
    }

    public static Consumer lambdaFactory$(ChattingActivity chattingActivity) {
        return new ChattingActivity$$Lambda$15(chattingActivity);
    }

    @LambdaForm$Hidden
    public void accept(Object obj) throws Exception {
        this.arg$1.onVoidResult((Void) obj);
    }
}

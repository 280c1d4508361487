/*
 * Wraps a ChattingActivity in a Runnable whose run calls onInputMessageWidgetCallback on that
 * activity. Each lambdaFactory$ call builds a new instance that holds the given activity.
 */
package com.obtazo.curry.chat;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$1 implements Runnable {
    private final ChattingActivity arg$1;

    private ChattingActivity$$Lambda$1(ChattingActivity chattingActivity) {
        this.arg$1 = chattingActivity;
    }

    public static Runnable lambdaFactory$(ChattingActivity chattingActivity) {
        return new ChattingActivity$$Lambda$1(chattingActivity);
    }

    @LambdaForm$Hidden
    public void run() {
        this.arg$1.onInputMessageWidgetCallback();
    }
}

/*
 * A Runnable that calls onLoggedInComplete on the captured ChattingActivity when it runs. Each
 * lambdaFactory$ call builds a new instance bound to the given activity.
 */
package com.obtazo.curry.chat;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$6 implements Runnable {
    private final ChattingActivity arg$1;

    private ChattingActivity$$Lambda$6(ChattingActivity chattingActivity) {
        this.arg$1 = chattingActivity;
    }

    public static Runnable lambdaFactory$(ChattingActivity chattingActivity) {
        return new ChattingActivity$$Lambda$6(chattingActivity);
    }

    @LambdaForm$Hidden
    public void run() {
        this.arg$1.onLoggedInComplete();
    }
}

/*
 * An error Consumer that casts the value it receives to Exception and passes it to onLoggedInError
 * on the captured activity. A value that is not an Exception fails the cast.
 */
package com.obtazo.curry.chat;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$4 implements Consumer {
    private final ChattingActivity arg$1;

    private ChattingActivity$$Lambda$4(ChattingActivity chattingActivity) {
        this.arg$1 = chattingActivity;
    }

    public static Consumer lambdaFactory$(ChattingActivity chattingActivity) {
        return new ChattingActivity$$Lambda$4(chattingActivity);
    }

    @LambdaForm$Hidden
    public void accept(Object obj) throws Exception {
        this.arg$1.onLoggedInError((Exception) obj);
    }
}

/*
 * A Consumer that casts the value it receives to IOException and passes it to onLoggedInIoError on
 * the captured activity. Any other Exception type fails the cast with ClassCastException.
 */
package com.obtazo.curry.chat;

import com.obtazo.future.Consumer;

import java.io.IOException;
import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$5 implements Consumer {
    private final ChattingActivity arg$1;

    private ChattingActivity$$Lambda$5(ChattingActivity chattingActivity) {
        this.arg$1 = chattingActivity;
    }

    public static Consumer lambdaFactory$(ChattingActivity chattingActivity) {
        return new ChattingActivity$$Lambda$5(chattingActivity);
    }

    @LambdaForm$Hidden
    public void accept(Object obj) throws Exception {
        this.arg$1.onLoggedInIoError((IOException) obj);
    }
}

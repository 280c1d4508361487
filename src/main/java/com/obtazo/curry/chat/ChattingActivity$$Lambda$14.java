/*
 * A Consumer that receives a Long and passes it to updateRemainUnreadCount on the captured
 * activity.
 */
package com.obtazo.curry.chat;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$14 implements Consumer {
    private final ChattingActivity arg$1;

    private ChattingActivity$$Lambda$14(ChattingActivity chattingActivity) {
        this.arg$1 = chattingActivity;
    }

    public static Consumer lambdaFactory$(ChattingActivity chattingActivity) {
        return new ChattingActivity$$Lambda$14(chattingActivity);
    }

    @LambdaForm$Hidden
    public void accept(Object obj) throws Exception {
        // The value is cast, not unboxed, so a null Long reaches the activity unchanged.
        this.arg$1.updateRemainUnreadCount((Long) obj);
    }
}

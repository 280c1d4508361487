/*
 * A Consumer that casts each value it receives to AccountAliasDto and passes it to updateChatGroup
 * on the captured ChattingActivity.
 */
package com.obtazo.curry.chat;

import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$13 implements Consumer {
    private final ChattingActivity arg$1;

    private ChattingActivity$$Lambda$13(ChattingActivity chattingActivity) {
        this.arg$1 = chattingActivity;
    }

    public static Consumer lambdaFactory$(ChattingActivity chattingActivity) {
        return new ChattingActivity$$Lambda$13(chattingActivity);
    }

    @LambdaForm$Hidden
    public void accept(Object obj) throws Exception {
        // A null value passes the cast and reaches updateChatGroup as null.
        this.arg$1.updateChatGroup((AccountAliasDto) obj);
    }
}

/*
 * Finishes a long-press on a message. It keeps the activity, the pressed DomainMessage and a Set,
 * all captured when it is created, and when an AccountAliasDto arrives it calls onMessageLongClick
 * with all of them.
 */
package com.obtazo.curry.chat;

import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Set;

final class ChattingActivity$$Lambda$9 implements Consumer {
    private final ChattingActivity arg$1;
    private final DomainMessage arg$2;
    private final Set arg$3;

    private ChattingActivity$$Lambda$9(ChattingActivity chattingActivity, DomainMessage domainMessage, Set set) {
        this.arg$1 = chattingActivity;
        this.arg$2 = domainMessage;
        this.arg$3 = set;
    }

    public static Consumer lambdaFactory$(ChattingActivity chattingActivity, DomainMessage domainMessage, Set set) {
        return new ChattingActivity$$Lambda$9(chattingActivity, domainMessage, set);
    }

    @LambdaForm$Hidden
    public void accept(Object obj) throws Exception {
        // Only the AccountAliasDto comes from the value delivered here; the message and the set
        // are fixed when the object is created.
        this.arg$1.onMessageLongClick(this.arg$2, this.arg$3, (AccountAliasDto) obj);
    }
}

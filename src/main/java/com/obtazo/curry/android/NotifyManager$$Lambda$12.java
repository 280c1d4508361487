/*
 * Holds a NotifyManager, a message and that message's ChatGroup until an AccountAliasDto is
 * delivered. accept then calls _lambda$null$306 with the message, the group and the alias, in that
 * order.
 */
package com.obtazo.curry.android;

import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$12 implements Consumer {
    private final NotifyManager notifyManager;
    private final IDomainMessage message;
    private final ChatGroup chatGroup;

    private NotifyManager$$Lambda$12(NotifyManager notifyManager, IDomainMessage message, ChatGroup chatGroup) {
        this.notifyManager = notifyManager;
        this.message = message;
        this.chatGroup = chatGroup;
    }

    public static Consumer lambdaFactory$(NotifyManager notifyManager, IDomainMessage message, ChatGroup chatGroup) {
        return new NotifyManager$$Lambda$12(notifyManager, message, chatGroup);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object alias) throws Exception {
        // A null alias passes the cast and is handed on as null. A value of any other type throws
        // ClassCastException.
        this.notifyManager._lambda$null$306(this.message, this.chatGroup, (AccountAliasDto) alias);
    }
}

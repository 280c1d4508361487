/*
 * Function that ignores its input value apart from a Void cast and asks the bound ChattingManager
 * to loadUnreceivedMessages for the id set fixed at creation, returning the manager's result.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.future.Function;

import java.util.Set;

final class LoadUnreceivedMessagesFunction implements Function {
    private final Set messageIds;
    private final ChattingManager manager;

    private LoadUnreceivedMessagesFunction(final ChattingManager manager, final Set messageIds) {
        this.manager = manager;
        this.messageIds = messageIds;
    }

    public static Function lambdaFactory$(final ChattingManager manager, final Set messageIds) {
        return new LoadUnreceivedMessagesFunction(manager, messageIds);
    }

    public Object apply(Object ignore) throws Exception {
        return manager.loadUnreceivedMessages(messageIds, (Void) ignore);
    }
}

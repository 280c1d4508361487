/*
 * Passes an UnreceivedSyncDto to handleUnreceivedSyncFallback on the bound ChattingManager, along
 * with the message id set fixed at creation, and returns the manager's result as this
 * FunctionWait's value.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.model.message.UnreceivedSyncDto;
import com.obtazo.future.FunctionWait;

import java.util.Set;

final class HandleUnreceivedSyncFallbackWait implements FunctionWait {
    private final Set messageIds;
    private final ChattingManager manager;

    private HandleUnreceivedSyncFallbackWait(final ChattingManager manager,
                                             final Set messageIds) {
        this.manager = manager;
        this.messageIds = messageIds;
    }

    public static FunctionWait lambdaFactory$(final ChattingManager manager,
                                              final Set messageIds) {
        return new HandleUnreceivedSyncFallbackWait(manager, messageIds);
    }

    @Override
    public Object apply(Object syncDto) throws Exception {
        // Unlike the other unreceived-message handlers, no attempt count is carried here; a wrong
        // argument type throws ClassCastException.
        return manager.handleUnreceivedSyncFallback(messageIds, (UnreceivedSyncDto) syncDto);
    }
}

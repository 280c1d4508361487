/*
 * Hands an UnreceivedSyncDto, with the message id set fixed at creation, to handleUnreceivedSync
 * on the bound ChattingManager and returns its result.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.model.message.UnreceivedSyncDto;
import com.obtazo.future.FunctionWait;

import java.util.Set;

final class HandleUnreceivedSyncWait implements FunctionWait {
    private final Set messageIds;
    private final ChattingManager manager;

    private HandleUnreceivedSyncWait(final ChattingManager manager, final Set messageIds) {
        this.manager = manager;
        this.messageIds = messageIds;
    }

    public static FunctionWait lambdaFactory$(final ChattingManager manager, final Set messageIds) {
        return new HandleUnreceivedSyncWait(manager, messageIds);
    }

    public Object apply(Object syncDto) throws Exception {
        // The argument must be an UnreceivedSyncDto or null, or the cast throws.
        return manager.handleUnreceivedSync(messageIds, (UnreceivedSyncDto) syncDto);
    }
}

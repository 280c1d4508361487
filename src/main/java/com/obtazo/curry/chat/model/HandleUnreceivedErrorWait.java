/*
 * Routes an AsyncException to handleUnreceivedError on the bound ChattingManager, together with
 * the attempt count and message id set fixed when this FunctionWait was made.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.future.FunctionWait;

import java.util.Set;

final class HandleUnreceivedErrorWait implements FunctionWait {
    /**
     * Raw Set stored by reference.
     */
    private final Set messageIds;
    private final int attempt;
    private final ChattingManager manager;

    private HandleUnreceivedErrorWait(final ChattingManager manager,
                                      final int attempt,
                                      final Set messageIds) {
        this.manager = manager;
        this.attempt = attempt;
        this.messageIds = messageIds;
    }

    public static FunctionWait lambdaFactory$(final ChattingManager manager,
                                              final int attempt,
                                              final Set messageIds) {
        return new HandleUnreceivedErrorWait(manager, attempt, messageIds);
    }

    @Override
    public Object apply(Object error) throws Exception {
        // A non-AsyncException argument fails the cast, so this should only be applied to errors
        // of that type; the manager's return value is passed on unchanged.
        return manager.handleUnreceivedError(attempt, messageIds, (AsyncException) error);
    }
}

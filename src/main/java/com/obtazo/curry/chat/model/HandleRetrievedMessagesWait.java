/*
 * FunctionWait that, when applied, calls handleRetrievedMessages on the bound ChattingManager with
 * the attempt count and message id set fixed at creation.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.future.FunctionWait;

import java.util.Set;

final class HandleRetrievedMessagesWait implements FunctionWait {
    /**
     * Raw Set; the reference is kept as given, not copied here.
     */
    private final Set messageIds;
    private final int attempt;
    private final ChattingManager manager;

    private HandleRetrievedMessagesWait(final ChattingManager manager, final int attempt,
                                        final Set messageIds) {
        this.manager = manager;
        this.attempt = attempt;
        this.messageIds = messageIds;
    }

    public static FunctionWait lambdaFactory$(final ChattingManager manager, final int attempt,
                                              final Set messageIds) {
        return new HandleRetrievedMessagesWait(manager, attempt, messageIds);
    }

    public Object apply(Object ignore) throws Exception {
        // The incoming value must be null or a Void, or the cast throws ClassCastException before
        // the manager is reached.
        return manager.handleRetrievedMessages(attempt, messageIds, (Void) ignore);
    }
}

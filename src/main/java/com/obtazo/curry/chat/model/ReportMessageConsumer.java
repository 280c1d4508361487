/*
 * Consumer that, once its input arrives, calls reportMessageInternal on the bound ChattingManager
 * for the message fixed at creation; the input itself carries no data.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.future.Consumer;

final class ReportMessageConsumer implements Consumer {
    private final IDomainMessage message;
    private final ChattingManager manager;

    private ReportMessageConsumer(final ChattingManager manager,
                                  final IDomainMessage message) {
        this.manager = manager;
        this.message = message;
    }

    public static Consumer lambdaFactory$(final ChattingManager manager,
                                          final IDomainMessage message) {
        return new ReportMessageConsumer(manager, message);
    }

    public void accept(Object ignore) throws Exception {
        // The input must be null or a Void, or the cast throws.
        manager.reportMessageInternal(message, (Void) ignore);
    }
}

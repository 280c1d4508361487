/*
 * Defers processing of a batch of topic messages: the Callable keeps an ArrayList of messages and
 * their DomainMessageSource, and calling it returns processTopicMessages from the bound
 * ChattingManager.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.message.model.DomainMessageSource;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class ProcessTopicMessagesCallable implements Callable {
    /**
     * Raw ArrayList kept by reference, so changes made to the list before call runs are seen by
     * the manager.
     */
    private final ArrayList messages;
    private final DomainMessageSource source;
    private final ChattingManager manager;

    private ProcessTopicMessagesCallable(final ChattingManager manager,
                                         final ArrayList messages,
                                         final DomainMessageSource source) {
        this.manager = manager;
        this.messages = messages;
        this.source = source;
    }

    public static Callable lambdaFactory$(final ChattingManager manager,
                                          final ArrayList messages,
                                          final DomainMessageSource source) {
        return new ProcessTopicMessagesCallable(manager, messages, source);
    }

    public Object call() throws Exception {
        // Any exception the manager throws propagates out of call.
        return manager.processTopicMessages(messages, source);
    }
}

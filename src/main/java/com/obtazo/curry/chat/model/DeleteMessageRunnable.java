/*
 * Defers deletion of one message: the Runnable keeps a ChattingManager and a DomainMessage and,
 * when run, calls runDeleteMessage on that manager.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.message.model.DomainMessage;

final class DeleteMessageRunnable implements Runnable {
    private final DomainMessage message;
    private final ChattingManager manager;

    private DeleteMessageRunnable(final ChattingManager manager, final DomainMessage message) {
        this.manager = manager;
        this.message = message;
    }

    /**
     * Each call returns a new instance bound to this manager and message pair.
     */
    public static Runnable lambdaFactory$(final ChattingManager manager, final DomainMessage message) {
        return new DeleteMessageRunnable(manager, message);
    }

    public void run() {
        manager.runDeleteMessage(message);
    }
}

/*
 * FunctionWait that ignores its input apart from a Void cast and returns sendMessageNotification
 * from the bound ChattingManager for the name fixed at creation.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.future.FunctionWait;

final class SendMessageNotificationWait implements FunctionWait {
    private final String name;
    private final ChattingManager manager;

    private SendMessageNotificationWait(final ChattingManager manager, final String name) {
        this.manager = manager;
        this.name = name;
    }

    public static FunctionWait lambdaFactory$(final ChattingManager manager, final String name) {
        return new SendMessageNotificationWait(manager, name);
    }

    public Object apply(Object ignore) throws Exception {
        return manager.sendMessageNotification(name, (Void) ignore);
    }
}

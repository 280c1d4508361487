/*
 * Defers a status bar notification: the Runnable keeps a message, its group, an int type and a
 * silent flag, and passes them to notifyOnStatusBar on the bound ChattingManager when run.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.IDomainMessage;

final class NotifyOnStatusBarRunnable implements Runnable {
    private final IDomainMessage message;
    private final ChatGroup group;
    private final boolean silent;
    private final int type;
    private final ChattingManager manager;

    /**
     * Parameter order here is message before group, the reverse of
     * ShowStatusBarNotificationConsumer; keep call sites matched to each factory's order.
     */
    private NotifyOnStatusBarRunnable(final ChattingManager manager,
                                      final IDomainMessage message,
                                      final ChatGroup group, final int type,
                                      final boolean silent) {
        this.manager = manager;
        this.message = message;
        this.group = group;
        this.type = type;
        this.silent = silent;
    }

    public static Runnable lambdaFactory$(final ChattingManager manager,
                                          final IDomainMessage message,
                                          final ChatGroup group, final int type,
                                          final boolean silent) {
        return new NotifyOnStatusBarRunnable(manager, message, group, type, silent);
    }

    public void run() {
        // Arguments are passed in the same order as stored, and type is passed through without
        // being checked here.
        manager.notifyOnStatusBar(message, group, type, silent);
    }
}

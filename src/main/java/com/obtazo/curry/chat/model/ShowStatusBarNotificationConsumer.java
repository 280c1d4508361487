/*
 * Consumer that receives notification text and passes it, with the group, message, int type and
 * silent flag fixed at creation, to showStatusBarNotification on the bound ChattingManager.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.future.Consumer;

final class ShowStatusBarNotificationConsumer implements Consumer {
    private final ChatGroup group;
    private final boolean silent;
    private final IDomainMessage message;
    private final int type;
    private final ChattingManager manager;

    /**
     * Parameter order is group before message, the reverse of NotifyOnStatusBarRunnable, so the
     * two factories are not interchangeable.
     */
    private ShowStatusBarNotificationConsumer(final ChattingManager manager,
                                              final ChatGroup group,
                                              final IDomainMessage message,
                                              final int type, final boolean silent) {
        this.manager = manager;
        this.group = group;
        this.message = message;
        this.type = type;
        this.silent = silent;
    }

    public static Consumer lambdaFactory$(final ChattingManager manager,
                                          final ChatGroup group,
                                          final IDomainMessage message,
                                          final int type, final boolean silent) {
        return new ShowStatusBarNotificationConsumer(manager, group, message, type, silent);
    }

    public void accept(Object text) throws Exception {
        // The text arrives as the consumed value and must be a String or null, or the cast throws;
        // it is passed last, after the stored fields.
        manager.showStatusBarNotification(group, message, type, silent, (String) text);
    }
}

/*
 * Bundles a NotifyManager with a message, an Object[], an int count and a boolean flag into a
 * Runnable. run calls _lambda$notifyNewMsgOnStatusBarWithStyle$309 with those four values in that
 * same order.
 */
package com.obtazo.curry.android;

import com.obtazo.curry.message.model.IDomainMessage;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$8 implements Runnable {
    private final NotifyManager notifyManager;
    private final IDomainMessage message;
    private final Object[] args;
    private final int count;
    /**
     * The count and flag are primitives and are copied at creation. The message and args array are
     * held by reference, so only their contents can change before run.
     */
    private final boolean flag;

    private NotifyManager$$Lambda$8(NotifyManager notifyManager, IDomainMessage message, Object[] args, int count, boolean flag) {
        this.notifyManager = notifyManager;
        this.message = message;
        this.args = args;
        this.count = count;
        this.flag = flag;
    }

    public static Runnable lambdaFactory$(NotifyManager notifyManager, IDomainMessage message, Object[] args, int count, boolean flag) {
        return new NotifyManager$$Lambda$8(notifyManager, message, args, count, flag);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.notifyManager._lambda$notifyNewMsgOnStatusBarWithStyle$309(this.message, this.args, this.count, this.flag);
    }
}

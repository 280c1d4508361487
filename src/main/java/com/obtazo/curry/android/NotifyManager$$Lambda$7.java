/*
 * Wraps a NotifyManager and one IDomainMessage in a Runnable. run calls
 * _lambda$notifyNewMsgOnStatusBarWithBigPictureStyle$307 with that message, so the message is
 * chosen when the Runnable is built, not when it runs.
 */
package com.obtazo.curry.android;

import com.obtazo.curry.message.model.IDomainMessage;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$7 implements Runnable {
    private final NotifyManager notifyManager;
    private final IDomainMessage message;

    private NotifyManager$$Lambda$7(NotifyManager notifyManager, IDomainMessage message) {
        this.notifyManager = notifyManager;
        this.message = message;
    }

    public static Runnable lambdaFactory$(NotifyManager notifyManager, IDomainMessage message) {
        return new NotifyManager$$Lambda$7(notifyManager, message);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // Whatever state the message object holds at run time is what the target sees, since only
        // the reference was captured.
        this.notifyManager._lambda$notifyNewMsgOnStatusBarWithBigPictureStyle$307(this.message);
    }
}

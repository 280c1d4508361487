/*
 * Binds a NotifyManager and an Account into a Runnable whose run calls
 * _lambda$notifyChannelUnsubscription$298 with that account. The account is fixed at creation, and
 * whichever code runs the Runnable decides the thread and timing.
 */
package com.obtazo.curry.android;

import com.obtazo.curry.friend.model.Account;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$3 implements Runnable {
    private final NotifyManager notifyManager;
    private final Account account;

    private NotifyManager$$Lambda$3(NotifyManager notifyManager, Account account) {
        this.notifyManager = notifyManager;
        this.account = account;
    }

    public static Runnable lambdaFactory$(NotifyManager notifyManager, Account account) {
        return new NotifyManager$$Lambda$3(notifyManager, account);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.notifyManager._lambda$notifyChannelUnsubscription$298(this.account);
    }
}

/*
 * Binds a NotifyManager and an Account into a Runnable whose run calls
 * _lambda$notifyChannelSubscription$296 with that account. The caller that runs it decides the
 * thread and timing, and the account stays the one captured at creation.
 */
package com.obtazo.curry.android;

import com.obtazo.curry.friend.model.Account;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$2 implements Runnable {
    private final NotifyManager notifyManager;
    private final Account account;

    private NotifyManager$$Lambda$2(NotifyManager notifyManager, Account account) {
        this.notifyManager = notifyManager;
        this.account = account;
    }

    public static Runnable lambdaFactory$(NotifyManager notifyManager, Account account) {
        return new NotifyManager$$Lambda$2(notifyManager, account);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.notifyManager._lambda$notifyChannelSubscription$296(this.account);
    }
}

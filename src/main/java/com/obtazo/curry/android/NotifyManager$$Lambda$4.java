/*
 * Captures a NotifyManager, an Object[] and a Set into a Runnable that calls
 * _lambda$notifyFriendConfirmOnStatusBar$300 with the array and set.
 */
package com.obtazo.curry.android;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Set;

final class NotifyManager$$Lambda$4 implements Runnable {
    private final NotifyManager notifyManager;
    private final Object[] args;
    private final Set items;

    private NotifyManager$$Lambda$4(NotifyManager notifyManager, Object[] args, Set items) {
        this.notifyManager = notifyManager;
        this.args = args;
        this.items = items;
    }

    public static Runnable lambdaFactory$(NotifyManager notifyManager, Object[] args, Set items) {
        return new NotifyManager$$Lambda$4(notifyManager, args, items);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        // The array and set are held by reference, not copied, so changes made to them before run
        // are seen by the target.
        this.notifyManager._lambda$notifyFriendConfirmOnStatusBar$300(this.args, this.items);
    }
}

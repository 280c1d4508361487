/*
 * A Consumer holding a NotifyManager and a NotificationCompat.Builder. When accept receives a Void
 * completion value, it passes the builder and that value to _lambda$null$295.
 */
package com.obtazo.curry.android;

import android.support.v4.app.NotificationCompat;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$23 implements Consumer {
    private final NotifyManager notifyManager;
    private final NotificationCompat.Builder builder;

    private NotifyManager$$Lambda$23(NotifyManager notifyManager, NotificationCompat.Builder builder) {
        this.notifyManager = notifyManager;
        this.builder = builder;
    }

    public static Consumer lambdaFactory$(NotifyManager notifyManager, NotificationCompat.Builder builder) {
        return new NotifyManager$$Lambda$23(notifyManager, builder);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object result) throws Exception {
        // Only a null argument passes the Void cast; any other type throws ClassCastException
        // before the manager is reached.
        this.notifyManager._lambda$null$295(this.builder, (Void) result);
    }
}

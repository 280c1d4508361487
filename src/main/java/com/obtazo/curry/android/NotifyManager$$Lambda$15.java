/*
 * A Consumer fired with a Void completion value. It passes the captured NotificationCompat.Builder
 * and int id, along with that value, to _lambda$null$303 on the captured NotifyManager.
 */
package com.obtazo.curry.android;

import android.support.v4.app.NotificationCompat;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$15 implements Consumer {
    private final NotifyManager notifyManager;
    private final NotificationCompat.Builder builder;
    /**
     * Set once at construction and never changed, so every accept call on this instance reuses the
     * same id.
     */
    private final int id;

    private NotifyManager$$Lambda$15(NotifyManager notifyManager, NotificationCompat.Builder builder, int id) {
        this.notifyManager = notifyManager;
        this.builder = builder;
        this.id = id;
    }

    public static Consumer lambdaFactory$(NotifyManager notifyManager, NotificationCompat.Builder builder, int id) {
        return new NotifyManager$$Lambda$15(notifyManager, builder, id);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object result) throws Exception {
        this.notifyManager._lambda$null$303(this.builder, this.id, (Void) result);
    }
}

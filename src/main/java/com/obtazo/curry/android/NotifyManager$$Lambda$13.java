/*
 * A Consumer that waits for a Bitmap, then calls _lambda$null$305 on the captured NotifyManager
 * with the captured NotificationCompat.Builder and that bitmap. The builder is held by reference,
 * so any change the target makes to it is seen by every other holder of the same builder.
 */
package com.obtazo.curry.android;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$13 implements Consumer {
    private final NotifyManager notifyManager;
    private final NotificationCompat.Builder builder;

    private NotifyManager$$Lambda$13(NotifyManager notifyManager, NotificationCompat.Builder builder) {
        this.notifyManager = notifyManager;
        this.builder = builder;
    }

    public static Consumer lambdaFactory$(NotifyManager notifyManager, NotificationCompat.Builder builder) {
        return new NotifyManager$$Lambda$13(notifyManager, builder);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object bitmap) throws Exception {
        this.notifyManager._lambda$null$305(this.builder, (Bitmap) bitmap);
    }
}

/*
 * A Consumer that holds a NotifyManager, a NotificationCompat.Builder, a message, an Object[] and
 * an int count until a Bitmap arrives. accept then calls _lambda$setSingleChatGroupStyle$310 with
 * the builder, message, array, count and bitmap, in that order.
 */
package com.obtazo.curry.android;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$9 implements Consumer {
    private final NotifyManager notifyManager;
    private final NotificationCompat.Builder builder;
    private final IDomainMessage message;
    private final Object[] args;
    /**
     * Copied once at creation, so every accept on this instance passes the same count regardless
     * of later changes elsewhere.
     */
    private final int count;

    private NotifyManager$$Lambda$9(NotifyManager notifyManager, NotificationCompat.Builder builder, IDomainMessage message, Object[] args, int count) {
        this.notifyManager = notifyManager;
        this.builder = builder;
        this.message = message;
        this.args = args;
        this.count = count;
    }

    public static Consumer lambdaFactory$(NotifyManager notifyManager, NotificationCompat.Builder builder, IDomainMessage message, Object[] args, int count) {
        return new NotifyManager$$Lambda$9(notifyManager, builder, message, args, count);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object bitmap) throws Exception {
        // A null bitmap is forwarded as null, while a non-Bitmap argument throws
        // ClassCastException. Exceptions from the target propagate out of accept.
        this.notifyManager._lambda$setSingleChatGroupStyle$310(this.builder, this.message, this.args, this.count, (Bitmap) bitmap);
    }
}

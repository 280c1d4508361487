/*
 * Bundles a NotifyManager with a notification title, text, PendingIntent and NotificationType into
 * a Consumer. When a Bitmap arrives through accept, it calls _lambda$notifyAskJoin$311 with the
 * captured values in capture order, followed by the bitmap.
 */
package com.obtazo.curry.android;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$10 implements Consumer {
    private final NotifyManager notifyManager;
    private final String title;
    private final String text;
    private final PendingIntent pendingIntent;
    private final NotifyManager.NotificationType notificationType;

    private NotifyManager$$Lambda$10(NotifyManager notifyManager, String title, String text, PendingIntent pendingIntent, NotifyManager.NotificationType notificationType) {
        this.notifyManager = notifyManager;
        this.title = title;
        this.text = text;
        this.pendingIntent = pendingIntent;
        this.notificationType = notificationType;
    }

    /**
     * Each call creates a new instance, and all its fields are final, so the captured values stay
     * fixed for that instance's lifetime.
     */
    public static Consumer lambdaFactory$(NotifyManager notifyManager, String title, String text, PendingIntent pendingIntent, NotifyManager.NotificationType notificationType) {
        return new NotifyManager$$Lambda$10(notifyManager, title, text, pendingIntent, notificationType);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object bitmap) throws Exception {
        // A null bitmap passes the cast and reaches the target as null. Any other type throws
        // ClassCastException, and exceptions from the target propagate out of accept.
        this.notifyManager._lambda$notifyAskJoin$311(this.title, this.text, this.pendingIntent, this.notificationType, (Bitmap) bitmap);
    }
}

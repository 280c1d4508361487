/*
 * A Consumer that installs the bitmap it receives as the large icon of the captured
 * NotificationCompat.Builder, changing that builder in place. It only touches the builder, so it
 * holds no NotifyManager and its accept declares no checked exception.
 */
package com.obtazo.curry.android;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$14 implements Consumer {
    private final NotificationCompat.Builder builder;

    private NotifyManager$$Lambda$14(NotificationCompat.Builder builder) {
        this.builder = builder;
    }

    public static Consumer lambdaFactory$(NotificationCompat.Builder builder) {
        return new NotifyManager$$Lambda$14(builder);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object bitmap) {
        this.builder.setLargeIcon((Bitmap) bitmap);
    }
}

/*
 * Shared, stateless Consumer that passes an IOException to
 * ChattingManager.onWriteToLocalKeyPathError; other error types fail the cast.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.future.Consumer;

import java.io.IOException;

final class OnWriteToLocalKeyPathErrorConsumer implements Consumer {
    private final static OnWriteToLocalKeyPathErrorConsumer instance = new OnWriteToLocalKeyPathErrorConsumer();

    private OnWriteToLocalKeyPathErrorConsumer() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    public void accept(Object error) throws Exception {
        ChattingManager.onWriteToLocalKeyPathError((IOException) error);
    }
}

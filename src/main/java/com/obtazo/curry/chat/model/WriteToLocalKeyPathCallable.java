/*
 * Defers a write of a byte array to a LocalKeyPath: calling the Callable runs writeToLocalKeyPath
 * on the bound ChattingManager and returns its result.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.storage.LocalKeyPath;

import java.util.concurrent.Callable;

final class WriteToLocalKeyPathCallable implements Callable {
    /**
     * Array reference kept as given; changes to its contents before call runs are written.
     */
    private final byte[] data;
    private final LocalKeyPath path;
    private final ChattingManager manager;

    private WriteToLocalKeyPathCallable(final ChattingManager manager, final byte[] data,
                                        final LocalKeyPath path) {
        this.manager = manager;
        this.data = data;
        this.path = path;
    }

    public static Callable lambdaFactory$(final ChattingManager manager, final byte[] data,
                                          final LocalKeyPath path) {
        return new WriteToLocalKeyPathCallable(manager, data, path);
    }

    public Object call() throws Exception {
        // Exceptions from the write propagate out of call.
        return manager.writeToLocalKeyPath(data, path);
    }
}

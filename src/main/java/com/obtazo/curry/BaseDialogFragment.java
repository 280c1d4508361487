/*
 * Dialog fragment base that gives subclasses a future session and a named task throttler, each
 * created on first use and released when the fragment detaches.
 */
package com.obtazo.curry;

import android.support.v4.app.DialogFragment;

import com.obtazo.curry.util.MoreFutures;
import com.obtazo.curry.util.TaskThrottler;
import com.obtazo.future.FutureSession;
import com.obtazo.future.IFuture;

@SuppressWarnings("deprecation")
public abstract class BaseDialogFragment extends DialogFragment {

    private FutureSession futureSession;

    private TaskThrottler taskThrottler;

    /**
     * The session is purged and the throttler reset before super.onDetach, and both are nulled so
     * that use after a later attach creates new ones.
     */
    @Override
    public void onDetach() {
        if (futureSession != null) {
            futureSession.purge();
            futureSession = null;
        }
        if (taskThrottler != null) {
            taskThrottler.resetAll();
            taskThrottler = null;
        }
        super.onDetach();
    }

    protected final IFuture<Void> throttleOnce(String taskName, MoreFutures.Supplier<IFuture<?>> task) {
        if (taskThrottler == null) {
            taskThrottler = new TaskThrottler();
        }
        return taskThrottler.once(taskName, task);
    }

    /**
     * Does nothing if throttleOnce has not run since the last detach.
     */
    protected final void throttleReset(String taskName) {
        if (taskThrottler != null) {
            taskThrottler.reset(taskName);
        }
    }

    public <T> IFuture<T> addToSession(IFuture<T> future) {
        if (futureSession == null) {
            futureSession = new FutureSession();
        }
        futureSession.add(future);
        return future;
    }
}

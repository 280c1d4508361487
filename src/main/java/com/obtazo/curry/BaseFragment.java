/*
 * Base for fragments hosted by a BaseFragmentActivity. A subclass opts into broadcasts by
 * returning a receiver and a list of actions, which onAttach registers and onDetach unregisters,
 * and it can require the host to implement a callback interface, checked at attach time. Futures
 * and throttled tasks live in objects created on first use and released in onDetach. Dialogs, the
 * title, closing and the image loader are all handled by the host activity.
 */
package com.obtazo.curry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.MoreFutures;
import com.obtazo.curry.util.TaskThrottler;
import com.obtazo.future.FutureSession;
import com.obtazo.future.IFuture;

import java.util.Collections;
import java.util.List;

public abstract class BaseFragment extends Fragment {


    private FutureSession futureSession;

    private TaskThrottler taskThrottler;

    /**
     * Called separately in onAttach and onDetach, so an override must return the same instance
     * each time for unregistering to match registering.
     */
    protected BroadcastReceiver getBroadcastReceiver() {
        return null;
    }

    /**
     * Fails fast with a RuntimeException when the host reports no image loader, instead of
     * returning null.
     */
    protected ImageLoader getImageLoader() {
        if (!getBaseFragmentActivity().hasImageLoader()) {
            throw new RuntimeException("no image loader for " + getActivity().getClass().getSimpleName());
        }
        return getBaseFragmentActivity().getImageLoader();
    }

    protected List<String> getIntentFilterActions() {
        return Collections.emptyList();
    }

    /**
     * If the fragment requires to implement certain callback, return the class of the callback here.
     */
    protected Class<? extends BaseFragmentCallback> getMustImplementedCallback() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registers only when there is both a receiver and at least one action.
        if (!getIntentFilterActions().isEmpty() && getBroadcastReceiver() != null) {
            IntentFilter actionBroadCastReceiverFilter = new IntentFilter();
            for (String action : getIntentFilterActions()) {
                actionBroadCastReceiverFilter.addAction(action);
            }
            BaseActivityHelper.registerAppReceiver(context, getBroadcastReceiver(), actionBroadCastReceiverFilter);
        }

        Class<? extends BaseFragmentCallback> mustImplementedCallback = getMustImplementedCallback();
        // The host context is checked at attach time, so a missing callback interface fails with
        // ClassCastException then rather than at its first use.
        if (mustImplementedCallback != null && !mustImplementedCallback.isInstance(context)) {
            throw new ClassCastException(
                    context.getClass().getSimpleName() + " must implement " + mustImplementedCallback.getSimpleName());
        }
    }

    public boolean backPressed() {
        return false;
    }

    /**
     * Does nothing while detached, since there is no host to notify.
     */
    protected void close() {
        if (getActivity() != null) {
            getBaseFragmentActivity().close(this);
        }
    }

    @Override
    public void onDetach() {
        // Unregisters whenever a receiver is returned, regardless of actions, so it matches
        // onAttach only when a receiver comes with at least one action.
        if (getBroadcastReceiver() != null) {
            getActivity().unregisterReceiver(getBroadcastReceiver());
        }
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

    public final void removeDialog(int id) {
        if (getActivity() != null) {
            getActivity().removeDialog(id);
        }
    }

    protected final IFuture<Void> throttleOnce(String taskName, MoreFutures.Supplier<IFuture<?>> task) {
        if (taskThrottler == null) {
            taskThrottler = new TaskThrottler();
        }
        return taskThrottler.once(taskName, task);
    }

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

    public void setTitle(String title) {
        getBaseFragmentActivity().setToolBarTitle(title);
    }

    /**
     * Returns null while detached and throws ClassCastException if the host is not a
     * BaseFragmentActivity.
     */
    public final BaseFragmentActivity getBaseFragmentActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    public final void showDialog(int id) {
        if (getActivity() != null) {
            getActivity().showDialog(id);
        }
    }
}

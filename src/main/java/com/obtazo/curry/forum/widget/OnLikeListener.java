/*
 * Base class for like handlers: the click entry point first gives a callback the value true and
 * then calls the subclass's onLike.
 */
package com.obtazo.curry.forum.widget;

import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.future.Consumer;

public abstract class OnLikeListener<T> {

    private final IManagedActivity manageActivity;

    public OnLikeListener(IManagedActivity manageActivity){
        this.manageActivity = manageActivity;
    }

    public final void onClickAfterRegister(T data) throws Exception{
        // A no-op callback lets the one-argument form share the same path.
        onClickAfterRegister(data, (Consumer<Boolean>) ignore -> {});
    }

    public final void onClickAfterRegister(T data, Consumer<Boolean> onBeforeLike) throws Exception{
        // The callback runs before onLike; if it throws, onLike is skipped and the exception
        // propagates.
        onBeforeLike.accept(true);
        onLike(data);
    }

    protected abstract void onLike(T data);
}

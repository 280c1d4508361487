/*
 * Adapts a NotifyManager to the Function interface. apply casts its argument to Exception, passes
 * it to _lambda$getLargeIconForFriend$294 on the captured manager, and returns that method's
 * result unchanged.
 */
package com.obtazo.curry.android;

import com.obtazo.future.Function;

import java.lang.invoke.LambdaForm$Hidden;

final class NotifyManager$$Lambda$1 implements Function {
    private final NotifyManager notifyManager;

    private NotifyManager$$Lambda$1(NotifyManager notifyManager) {
        this.notifyManager = notifyManager;
    }

    public static Function lambdaFactory$(NotifyManager notifyManager) {
        return new NotifyManager$$Lambda$1(notifyManager);
    }

    @Override
    @LambdaForm$Hidden
    public Object apply(Object exception) throws Exception {
        // A non-Exception argument throws ClassCastException before the manager is reached.
        return this.notifyManager._lambda$getLargeIconForFriend$294((Exception) exception);
    }
}

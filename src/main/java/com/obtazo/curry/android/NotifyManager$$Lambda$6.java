/*
 * Holds a NotifyManager and a raw List until run, then calls
 * _lambda$notifyNewFriendFromImportContactsOnStatusBar$304 with that list. The list is stored by
 * reference, so entries added or removed before run are what the target receives.
 */
package com.obtazo.curry.android;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final class NotifyManager$$Lambda$6 implements Runnable {
    private final NotifyManager notifyManager;
    private final List newFriends;

    private NotifyManager$$Lambda$6(NotifyManager notifyManager, List newFriends) {
        this.notifyManager = notifyManager;
        this.newFriends = newFriends;
    }

    public static Runnable lambdaFactory$(NotifyManager notifyManager, List newFriends) {
        return new NotifyManager$$Lambda$6(notifyManager, newFriends);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.notifyManager._lambda$notifyNewFriendFromImportContactsOnStatusBar$304(this.newFriends);
    }
}

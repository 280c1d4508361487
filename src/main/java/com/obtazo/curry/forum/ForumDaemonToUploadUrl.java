/*
 * Stateless Function that casts each input to RemoteKeyPath and returns its toUploadUrl result,
 * without involving ForumDaemon.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.Function;

final class ForumDaemonToUploadUrl implements Function{
    private static final ForumDaemonToUploadUrl instance = new ForumDaemonToUploadUrl();

    private ForumDaemonToUploadUrl(){};
    
    public static Function lambdaFactory$(){
        return instance;
    }
    
    @Override
    public Object apply(Object x) {
        // A null input throws NullPointerException here, and a non-RemoteKeyPath input throws
        // ClassCastException.
        return ((RemoteKeyPath) x).toUploadUrl();
    }
}

/*
 * Same behaviour as ForumDaemonToUploadUrl: each input is cast to RemoteKeyPath and its
 * toUploadUrl value returned.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.storage.aws.RemoteKeyPath;
import com.obtazo.future.Function;

final class ForumDaemonToUploadUrl2 implements Function{
    private static final ForumDaemonToUploadUrl2 instance = new ForumDaemonToUploadUrl2();

    private ForumDaemonToUploadUrl2(){};
    
    public static Function lambdaFactory$(){
        return instance;
    }
    
    @Override
    public Object apply(Object x) {
        // The method is called on the input itself, so null fails with NullPointerException.
        return ((RemoteKeyPath) x).toUploadUrl();
    }
}

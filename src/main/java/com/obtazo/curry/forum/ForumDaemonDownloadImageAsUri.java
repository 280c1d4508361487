/*
 * Wraps a ForumDaemon as a FunctionWait that casts each input to Bitmap and returns the daemon's
 * _lambda$downloadImageAsUri$264 result for it.
 */
package com.obtazo.curry.forum;

import android.graphics.Bitmap;

import com.obtazo.future.FunctionWait;

final class ForumDaemonDownloadImageAsUri implements FunctionWait{
    private final ForumDaemon daemon;
    private ForumDaemonDownloadImageAsUri(ForumDaemon daemon){
        this.daemon =daemon;
    }

    public static FunctionWait lambdaFactory$(ForumDaemon daemon){
        return new ForumDaemonDownloadImageAsUri(daemon);
    }

    @Override
    public Object apply(Object x) throws Exception {
        // A non-Bitmap input throws ClassCastException before the daemon runs; null passes
        // through.
        return daemon._lambda$downloadImageAsUri$264((Bitmap) x);
    } 
}

/*
 * Binds one URL string into a Callable whose call runs ForumDaemon._lambda$bitly$261 on that URL
 * and returns its result.
 */
package com.obtazo.curry.forum;

import java.util.concurrent.Callable;

final class ForumDaemonBitly implements Callable{
    private final String url;
    
    private ForumDaemonBitly(String url){
        this.url = url;
    };
    
    public static Callable lambdaFactory$(String url) {
        return new ForumDaemonBitly(url);
    }

    /**
     * Any exception from the static method propagates out of call unchanged.
     */
    @Override
    public Object call() throws Exception {
        return ForumDaemon._lambda$bitly$261(url);
    }
}

/*
 * Stateless Function that casts each input to File and returns ForumDaemon._lambda$saveImage$269
 * for it.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.io.File;

final class ForumDaemonSaveImage implements Function{
    private static final ForumDaemonSaveImage instance = new ForumDaemonSaveImage();
    private ForumDaemonSaveImage(){};
    
    /**
     * No fields, so one shared instance is returned.
     */
    public static Function lambdaFactory$(){
        return instance;
    }
    @Override
    public Object apply(Object x) throws Exception {
        return ForumDaemon._lambda$saveImage$269((File) x);
    }
}

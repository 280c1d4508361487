/*
 * Defers ForumDaemon._lambda$compressBitmapAsUri$265 on one Bitmap: the factory captures the
 * bitmap, and the static method only runs when call is invoked.
 */
package com.obtazo.curry.forum;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

final class ForumDaemonCompressBitmapAsUri implements Callable{
    private final Bitmap bitmap;
    
    private ForumDaemonCompressBitmapAsUri(Bitmap bitmap){
        // The reference is stored as given, not copied, so the Bitmap is read when call runs.
        this.bitmap = bitmap;
    };
    
    public static Callable lambdaFactory$(Bitmap bitmap){
        return new ForumDaemonCompressBitmapAsUri(bitmap);
    }
    
    @Override
    public Object call() throws Exception {
        return ForumDaemon._lambda$compressBitmapAsUri$265(bitmap);
    }
}

/*
 * Captures a Bitmap and, on each apply, casts the argument to an android Uri and forwards both to
 * a static ForumDaemon method, returning what that method returns.
 */
package com.obtazo.curry.forum;

import android.graphics.Bitmap;
import android.net.Uri;

import com.obtazo.future.Function;

final class ForumDaemonBitmapUriFunction implements Function {
    
    private ForumDaemonBitmapUriFunction(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Function lambdaFactory$(Bitmap bitmap) {
        return new ForumDaemonBitmapUriFunction(bitmap);
    }

    
    /* package */ final Bitmap bitmap;

    @Override
    public Object apply(Object uri) throws Exception {
        return ForumDaemon._lambda$null$263(bitmap, (Uri) uri);
    }

}

/*
 * A stateless Consumer that casts each input to Exception and hands it to
 * ForumDaemon._lambda$bitly$262.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Consumer;

final class ForumDaemonBitly2 implements Consumer{
    private static final ForumDaemonBitly2 instance = new ForumDaemonBitly2();
    private ForumDaemonBitly2(){};
    /**
     * It holds no fields, so the one shared instance is returned every time.
     */
    public static Consumer lambdaFactory$(){
        return instance;
    }
    @Override
    public void accept(Object x) throws Exception {
        ForumDaemon._lambda$bitly$262((Exception) x);
    }
}

/*
 * Same behaviour as ForumDaemonConvertToBoards: each apply casts its input to List and returns the
 * bound daemon's convertToBoards result for that list.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonConvertToBoards2 implements Function {
    private final ForumDaemon daemon;

    private ForumDaemonConvertToBoards2(ForumDaemon daemon){
        this.daemon = daemon;
    }
    
    /**
     * A fresh instance is built per call, tied to whichever daemon is passed in.
     */
    public static Function lambdaFactory$(ForumDaemon daemon){
        return new ForumDaemonConvertToBoards2(daemon);
    }
    
    
    @Override
    public Object apply(Object x) {
       return daemon.convertToBoards( (List) x );
    }
}

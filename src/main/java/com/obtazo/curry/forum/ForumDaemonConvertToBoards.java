/*
 * Wraps a ForumDaemon as a Function that casts each input to a raw List and returns
 * daemon.convertToBoards applied to it.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonConvertToBoards implements Function {
    private final ForumDaemon daemon;

    private ForumDaemonConvertToBoards(ForumDaemon daemon){
        this.daemon = daemon;
    }
    
    public static Function lambdaFactory$(ForumDaemon daemon){
        return new ForumDaemonConvertToBoards(daemon);
    }
    
    
    @Override
    public Object apply(Object x) {
       // A non-List input throws ClassCastException here; null passes the cast and reaches
       // convertToBoards.
       return daemon.convertToBoards( (List) x );
    }
}

/*
 * Adapts the bound ForumDaemon's convertToBoards into a Function, converting each List input and
 * returning the result as an Object.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonConvertToBoards3 implements Function {
    private final ForumDaemon daemon;

    private ForumDaemonConvertToBoards3(ForumDaemon daemon){
        this.daemon = daemon;
    }
    
    public static Function lambdaFactory$(ForumDaemon daemon){
        return new ForumDaemonConvertToBoards3(daemon);
    }
    
    
    @Override
    public Object apply(Object x) {
       // The cast fails with ClassCastException for any non-List input, before convertToBoards is
       // called.
       return daemon.convertToBoards( (List) x );
    }
}

/*
 * Gives convertToBoards of one ForumDaemon the Function shape: apply casts the input to List and
 * returns the converted boards.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonConvertToBoards4 implements Function {
    private final ForumDaemon daemon;

    private ForumDaemonConvertToBoards4(ForumDaemon daemon){
        this.daemon = daemon;
    }
    
    public static Function lambdaFactory$(ForumDaemon daemon){
        return new ForumDaemonConvertToBoards4(daemon);
    }
    
    
    @Override
    public Object apply(Object x) {
       // Null reaches the daemon unchanged, since casting null to List does not throw.
       return daemon.convertToBoards( (List) x );
    }
}

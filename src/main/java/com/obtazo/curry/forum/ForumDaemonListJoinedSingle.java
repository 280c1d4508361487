/*
 * Stateless Function that casts its input to List and returns ForumDaemon._lambda$listJoined$251
 * for it.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonListJoinedSingle implements Function{
    private static final ForumDaemonListJoinedSingle instance = new ForumDaemonListJoinedSingle();

    private ForumDaemonListJoinedSingle(){}
    
    /**
     * With no fields, the single shared instance is handed out on every call.
     */
    public static Function lambdaFactory$(){
        return instance;
    }
    @Override
    public Object apply(Object x) throws Exception {
        return ForumDaemon._lambda$listJoined$251((List) x);
    }
}

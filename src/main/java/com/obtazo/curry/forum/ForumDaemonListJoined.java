/*
 * Holds one List and on apply returns ForumDaemon._lambda$listJoined$250 for that list and the
 * incoming List.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonListJoined implements Function{
    private final List list;

    private ForumDaemonListJoined(List list){
        this.list = list;
    }
    
    public static Function lambdaFactory$(List list){
        return new ForumDaemonListJoined(list);
    }
    @Override
    public Object apply(Object x) throws Exception {
        // The captured list comes first and the input second; a non-List input throws
        // ClassCastException.
        return ForumDaemon._lambda$listJoined$250(list, (List) x);
    }
    
    
}

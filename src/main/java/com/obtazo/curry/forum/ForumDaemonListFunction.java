/*
 * Holds one captured List and, when applied, casts the incoming value to a second List and gives
 * both lists to a static ForumDaemon method.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonListFunction implements Function {

    
    private ForumDaemonListFunction(List list) {
        this.list = list;
    }

    public static Function lambdaFactory$(List list) {
        return new ForumDaemonListFunction(list);
    }

    
    /* package */ final List list;

    @Override
    public Object apply(Object i) throws Exception {
        return ForumDaemon._lambda$null$242(list, (List) i);
    }
}

/*
 * Stateless Function that casts its input to ForumBoardDto and returns the result of
 * ForumDaemon._lambda$createForumBoard$221 for it.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Function;

final class ForumDaemonCreateForumBoard2 implements Function{
    private static final ForumDaemonCreateForumBoard2 instance = new ForumDaemonCreateForumBoard2();

    private ForumDaemonCreateForumBoard2(){}
    
    /**
     * No fields, so one shared instance serves every caller.
     */
    public static Function lambdaFactory$(){
        return instance;
    }
    
    @Override
    public Object apply(Object x) throws Exception {
        return ForumDaemon._lambda$createForumBoard$221((ForumBoardDto) x);
    }

}

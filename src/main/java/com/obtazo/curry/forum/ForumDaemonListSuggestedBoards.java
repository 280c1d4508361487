/*
 * Stateless FunctionWait that casts each input to List and returns the result of
 * ForumDaemon._lambda$listSuggestedBoards$266 for it.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.FunctionWait;

import java.util.List;

final class ForumDaemonListSuggestedBoards implements FunctionWait{
    private static final ForumDaemonListSuggestedBoards instance = new ForumDaemonListSuggestedBoards();

    private ForumDaemonListSuggestedBoards(){};
    
    /**
     * The same instance is returned every time, since nothing is captured.
     */
    public static FunctionWait lambdaFactory$(){
        return instance;
    }
    
    @Override
    public Object apply(Object x) throws Exception {
        return ForumDaemon._lambda$listSuggestedBoards$266((List) x);
    }
}

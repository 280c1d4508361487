/*
 * Captures a daemon plus the name, description and category of a board, then on apply passes them
 * with the incoming String to daemon._lambda$createForumBoard$220 and returns its result.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.future.FunctionWait;

final class ForumDaemonCreateForumBoard implements FunctionWait{
   
    private final ForumDaemon daemon;
    private final String name;
    private final String description;
    private final BoardCategoryDto category;

    private ForumDaemonCreateForumBoard(ForumDaemon daemon,String name,String description,BoardCategoryDto category){
        this.daemon = daemon;
        this.name = name;
        this.description =description;
        this.category = category;
    }
   
    /**
     * All four values are fixed when the factory runs; only the String argument varies between
     * apply calls.
     */
    public static FunctionWait lambdaFactory$(ForumDaemon daemon,String name,String description,BoardCategoryDto category){
        return new ForumDaemonCreateForumBoard(daemon,name,description,category);
    }

    @Override
    public Object apply(Object x) throws Exception {
        // The captured values go first and the input goes last; a non-String input throws
        // ClassCastException before the daemon is called.
        return daemon._lambda$createForumBoard$220(name, description, category, (String)x);
    }
   
}

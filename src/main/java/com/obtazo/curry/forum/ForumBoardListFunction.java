/*
 * Stateless Function that casts its argument to List and passes it to a static ForumDaemon method;
 * lambdaFactory$ always returns one shared instance.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumBoardListFunction implements Function {
    private static final ForumBoardListFunction instance = new ForumBoardListFunction();
    private ForumBoardListFunction() {}
    public static Function lambdaFactory$() { return instance; }
    @Override public Object apply(Object a) throws Exception { return ForumDaemon._lambda$findForumBoardById$223((List) a); } }

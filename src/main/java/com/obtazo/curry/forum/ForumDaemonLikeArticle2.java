/*
 * Captures a board id, an article id and a numeric user id, and on apply returns
 * ForumDaemon._lambda$likeArticle$258 for them and the Boolean input.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

final class ForumDaemonLikeArticle2 implements Function{
   
    private final String boardId;
    private final String articleId;
    /**
     * Unlike ForumDaemonLikeArticle, the user id is a primitive long and no token is held.
     */
    private final long userId;

    private ForumDaemonLikeArticle2(String boardId, String articleId, long userId){
        this.boardId=boardId;
        this.articleId =articleId;
        this.userId=userId;
    }
   
    public static Function lambdaFactory$(String boardId,String articleId,long userId){
        return new ForumDaemonLikeArticle2(boardId,articleId,userId);
    }

    @Override
    public Object apply(Object x) throws Exception {
       return ForumDaemon._lambda$likeArticle$258(boardId, articleId, userId, (Boolean) x);
    }
   
}

/*
 * Binds board id, article id, user id and token strings into a Function whose apply passes them,
 * with a Boolean input, to ForumDaemon._lambda$likeArticle$257 and returns its result.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

final class ForumDaemonLikeArticle implements Function{
   
    private final String boardId;
    private final String articleId;
    private final String userId;
    private final String token;

    private ForumDaemonLikeArticle(String boardId, String articleId, String userId, String token){
        this.boardId=boardId;
        this.articleId =articleId;
        this.userId=userId;
        this.token = token;
    }
   
    public static Function lambdaFactory$(String boardId,String articleId,String userId,String token){
        return new ForumDaemonLikeArticle(boardId,articleId,userId,token);
    }

    @Override
    public Object apply(Object x) throws Exception {
       // The cast is to the Boolean wrapper, so null is passed on rather than unboxed; a
       // non-Boolean input throws ClassCastException.
       return ForumDaemon._lambda$likeArticle$257(boardId, articleId, userId, token, (Boolean) x);
    }
   
}

/*
 * Binds a board id, article id and author id into a Function whose apply passes them, with the
 * input, to ForumDaemon._lambda$deleteArticleReplyByAuthor$268 and returns the result.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

final class ForumDaemonDeleteArticleReplyByAuthor implements Function{
   
    private final String boardId;
    private final String articleId;
    private final String authorId;

    private ForumDaemonDeleteArticleReplyByAuthor(String boardId, String articleId, String authorId){
        this.boardId=boardId;
        this.articleId =articleId;
        this.authorId=authorId;
    }
   
    public static Function lambdaFactory$(String boardId,String articleId,String authorId){
        return new ForumDaemonDeleteArticleReplyByAuthor(boardId,articleId,authorId);
    }

    @Override
    public Object apply(Object x) throws Exception {
       // Void has no instances, so only a null input passes this cast; any other value throws
       // ClassCastException.
       return ForumDaemon._lambda$deleteArticleReplyByAuthor$268(boardId, articleId, authorId, (Void) x);
    }
   
}

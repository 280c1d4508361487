/*
 * Captures a ForumBoardDto and a list named images; each apply casts its argument to ArticleReply
 * and hands all three to a static ForumDaemon method, returning its result unchanged.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Function;

import java.util.List;

final class ArticleReplyFunction implements Function {
    
    private ArticleReplyFunction(ForumBoardDto forumBoardDto, List images) {
        this.forumBoardDto = forumBoardDto;
        this.images = images;
    }

    public static Function lambdaFactory$(ForumBoardDto forumBoardDto, List images) {
        return new ArticleReplyFunction(forumBoardDto, images);
    }

    
    /* package */ final ForumBoardDto forumBoardDto;
    
    /* package */ final List images;

    @Override
    public Object apply(Object reply) throws Exception {
        // Only references are stored, so later changes to the images list are seen by each apply.
        return ForumDaemon._lambda$null$232(forumBoardDto, images, (ArticleReply) reply);
    }

}

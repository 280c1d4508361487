/*
 * Adapts a ForumDaemon call to the Function interface: the factory captures one Article, and apply
 * casts its argument to ForumBoardDto and forwards both to a static daemon method.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Function;

final class ArticleBoardFunction implements Function {

    
    private ArticleBoardFunction(Article article) {
        this.article = article;
    }

    public static Function lambdaFactory$(Article article) {
        return new ArticleBoardFunction(article);
    }

    
    /* package */ final Article article;

    @Override
    public Object apply(Object forumBoardDto) throws Exception {
        // A non-ForumBoardDto argument throws ClassCastException here; null passes through.
        return ForumDaemon._lambda$null$228(article, (ForumBoardDto) forumBoardDto);
    }

}

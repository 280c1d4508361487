/*
 * Wraps one captured Article as a Function; apply casts its input to ForumBoardDto and returns
 * whatever the static ForumDaemon method gives back for that pair.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Function;

final class ArticleForumBoardFunction implements Function {
    
    private ArticleForumBoardFunction(Article article) {
        this.article = article;
    }

    public static Function lambdaFactory$(Article article) {
        return new ArticleForumBoardFunction(article);
    }

    
    /* package */ final Article article;

    @Override
    public Object apply(Object forumBoard) throws Exception {
        // The Article is fixed at creation, so every call reuses it.
        return ForumDaemon._lambda$null$225(article, (ForumBoardDto) forumBoard);
    }

}

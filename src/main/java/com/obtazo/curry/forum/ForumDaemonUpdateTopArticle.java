/*
 * Consumer that binds one Article and, on accept, runs ForumDaemon._lambda$updateTopArticle$270
 * for it, discarding any result.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.future.Consumer;

final class ForumDaemonUpdateTopArticle implements Consumer{
    private final Article article;;

    private ForumDaemonUpdateTopArticle(Article article){
        this.article =article;
    }
    
    public static Consumer lambdaFactory$(Article article){
        return new ForumDaemonUpdateTopArticle(article);
    }
    
    @Override
    public void accept(Object x) throws Exception {
        // Only a null input passes the Void cast; any other value throws ClassCastException before
        // the update runs.
        ForumDaemon._lambda$updateTopArticle$270(article,(Void) x);
    }
}

/*
 * Captures one Article and on apply returns ForumDaemon._lambda$reportAbuseArticle$253 for that
 * article and the input.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.future.FunctionWait;

final class ForumDaemonReportAbuseArticle implements FunctionWait{
   
    private final Article article;

    private ForumDaemonReportAbuseArticle(Article article){
        this.article = article;
    }
   
    public static FunctionWait lambdaFactory$(Article article){
        return new ForumDaemonReportAbuseArticle(article);
    }

    @Override
    public Object apply(Object x) throws Exception {
       // Only null passes the Void cast, so callers must supply null; other values throw
       // ClassCastException.
       return ForumDaemon._lambda$reportAbuseArticle$253(article,(Void) x);
    }
   
}

/*
 * Binds an article id and one ArticleReply, then on apply returns
 * ForumDaemon._lambda$reportAbuseArticleReply$267 for them and the input.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.future.FunctionWait;

final class ForumDaemonReportAbuseArticleReply implements FunctionWait{
    private final String articleId;
    private final ArticleReply reply;

    private ForumDaemonReportAbuseArticleReply(String articleId, ArticleReply reply){
        this.articleId = articleId;
        this.reply = reply;
    }
    
    /**
     * Both values are fixed here; each apply reports the same reply under the same article id.
     */
    public static FunctionWait lambdaFactory$(String articleId, ArticleReply reply){
        return new ForumDaemonReportAbuseArticleReply(articleId, reply);
    }
    
    @Override
    public Object apply(Object x) throws Exception {
        // The input must be null to pass the Void cast; otherwise ClassCastException is thrown
        // before the static method runs.
        return ForumDaemon._lambda$reportAbuseArticleReply$267(articleId,reply,(Void) x);
    }
}

/*
 * Stateless Function that passes its input, cast to Void, to
 * ForumDaemon._lambda$reportAbuseArticle$254 and returns the result.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

final class ForumDaemonReportAbuseArticleDone implements Function{
    private static final ForumDaemonReportAbuseArticleDone instance = new ForumDaemonReportAbuseArticleDone();

    private ForumDaemonReportAbuseArticleDone(){}
    public static Function lambdaFactory$(){
        return instance;
    }
    @Override
    public Object apply(Object x) throws Exception {
        // Any non-null input throws ClassCastException, as Void has no instances.
        return ForumDaemon._lambda$reportAbuseArticle$254( (Void) x);
    }
}

/*
 * Adapts a ForumDaemon into a Function by passing each input, cast to a raw List, to the daemon's
 * articleDtoConvertToArticle and returning its result.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonArticleDtoToArticle implements Function{
   
    private final ForumDaemon daemon;

    private ForumDaemonArticleDtoToArticle(ForumDaemon daemon){
        this.daemon = daemon;
    }
   
    public static Function lambdaFactory$(ForumDaemon daemon){
        return new ForumDaemonArticleDtoToArticle(daemon);
    }

    @Override
    public Object apply(Object x) {
        // The cast lets a null input through to the daemon, but any non-List input throws
        // ClassCastException before the daemon is reached.
        return daemon.articleDtoConvertToArticle((List) x);
    }
   
}

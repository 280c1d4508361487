/*
 * Wraps a ForumDaemon as a Function that casts each input to BoardHotArticleDto and returns the
 * daemon's _lambda$listJoinedBoardHotArticle$252 result for it.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.BoardHotArticleDto;
import com.obtazo.future.Function;

final class ForumDaemonListJoinedBoardHotArticle implements Function{
    
    private final ForumDaemon daemon;

    private ForumDaemonListJoinedBoardHotArticle(ForumDaemon daemon){
        this.daemon = daemon;
    }
    public static Function lambdaFactory$(ForumDaemon daemon){
        return new ForumDaemonListJoinedBoardHotArticle(daemon);
    }
    @Override
    public Object apply(Object x) throws Exception {
        // A non-BoardHotArticleDto input throws ClassCastException before the daemon runs; null
        // passes the cast.
        return daemon._lambda$listJoinedBoardHotArticle$252( (BoardHotArticleDto) x);
    }
}

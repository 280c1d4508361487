/*
 * Does the same as ForumDaemonArticleDtoToArticle: it wraps one ForumDaemon and sends each List
 * input to articleDtoConvertToArticle, returning whatever the daemon produces.
 */
package com.obtazo.curry.forum;

import com.obtazo.future.Function;

import java.util.List;

final class ForumDaemonArticleDtoToArticleCopy implements Function{
   
    private final ForumDaemon daemon;

    private ForumDaemonArticleDtoToArticleCopy(ForumDaemon daemon){
        this.daemon = daemon;
    }
   
    /**
     * Each call builds a new wrapper bound to the given daemon, so separate daemons get separate
     * adapters.
     */
    public static Function lambdaFactory$(ForumDaemon daemon){
        return new ForumDaemonArticleDtoToArticleCopy(daemon);
    }

    @Override
    public Object apply(Object x) {
        return daemon.articleDtoConvertToArticle((List) x);
    }
   
}

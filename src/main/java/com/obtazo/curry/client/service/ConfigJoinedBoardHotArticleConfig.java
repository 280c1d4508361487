/*
 * Fixes a String and two ints at creation. Config passes all three, in order and with the builder,
 * to the static ForumService._lambda$configListJoinedBoardHotArticleRequest$194 and returns its
 * Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ConfigJoinedBoardHotArticleConfig implements RpcRestClient.RequestConfig
{
    private final String first;
    private final int second;
    private final int third;

    /**
     * The int values are copied when the object is made, so later changes to the caller's
     * variables do not reach the request.
     */
    private ConfigJoinedBoardHotArticleConfig( String first, int second, int third )
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String first, int second, int third)
    {
        return new ConfigJoinedBoardHotArticleConfig(first, second, third);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // Second and third are both int, so exchanging them still compiles but sends the numbers
        // to the wrong parameters.
        return ForumService._lambda$configListJoinedBoardHotArticleRequest$194(first, second, third, builder);
    }
}

/*
 * Captures two strings once through lambdaFactory$. Each config call passes them with the builder
 * to the static ForumService._lambda$configIsJoinedBoardRequest$188 and returns its result.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ConfigIsJoinedBoardConfig implements RpcRestClient.RequestConfig
{
    private final String first;
    private final String second;

    private ConfigIsJoinedBoardConfig( String first, String second )
    {
        this.first = first;
        this.second = second;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String first, String second)
    {
        return new ConfigIsJoinedBoardConfig(first, second);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // Each call to config reuses the same two final values, so one instance yields requests
        // built from identical arguments.
        return ForumService._lambda$configIsJoinedBoardRequest$188(first, second, builder);
    }
}

/*
 * Stores two strings and, on config, forwards them in order with the builder to the static
 * ForumService._lambda$reportBoardAbuse$176, returning its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ReportBoardAbuseConfig implements RpcRestClient.RequestConfig
{
    private final String first;
    private final String second;

    private ReportBoardAbuseConfig( String first, String second )
    {
        this.first = first;
        this.second = second;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String first, String second)
    {
        return new ReportBoardAbuseConfig(first, second);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // Both arguments are String, so their meaning rests solely on position. An exchanged pair
        // type-checks but reports different values.
        return ForumService._lambda$reportBoardAbuse$176(first, second, builder);
    }
}

/*
 * Captures a ForumService instance, two strings and an int count. Config forwards the strings and
 * count, in order and with the builder, to the instance's _lambda$searchBoardTitles$178 and
 * returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class SearchBoardTitlesConfig implements RpcRestClient.RequestConfig
{
    private final ForumService service;
    private final String first;
    private final String second;
    private final int count;

    private SearchBoardTitlesConfig( ForumService service, String first, String second, int count )
    {
        this.service = service;
        this.first = first;
        this.second = second;
        // Count is copied as a primitive and is not range-checked here. Zero or negative values
        // pass straight through to the receiving method.
        this.count = count;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService service, String first, String second, int count)
    {
        return new SearchBoardTitlesConfig(service, first, second, count);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // Instance call: a null service is accepted at creation but throws NullPointerException at
        // this point. The two strings swap silently if misordered.
        return service._lambda$searchBoardTitles$178(first, second, count, builder);
    }
}

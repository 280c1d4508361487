/*
 * Captures a ForumService instance, two strings and an int count. Config sends the strings and
 * count, in that order and with the builder, to the instance's _lambda$listJoinedBoards$191 and
 * returns the resulting Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ListJoinedBoardsConfig implements RpcRestClient.RequestConfig
{
    private final ForumService service;
    private final String first;
    private final String second;
    private final int count;

    private ListJoinedBoardsConfig( ForumService service, String first, String second, int count )
    {
        this.service = service;
        this.first = first;
        this.second = second;
        // Count is a primitive copied at creation. Any value, including zero or a negative one, is
        // stored as given, with no check here.
        this.count = count;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService service, String first, String second, int count)
    {
        return new ListJoinedBoardsConfig(service, first, second, count);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // Instance call: creation accepts a null service, but this line then throws
        // NullPointerException.
        return service._lambda$listJoinedBoards$191(first, second, count, builder);
    }
}

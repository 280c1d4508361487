/*
 * Combines a ForumService instance with two ints. When config is called, it passes them, in order
 * and with the builder, to that instance's _lambda$listJoinedBoardsByUser$192 and returns its
 * Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ListJoinedBoardsByUserConfig implements RpcRestClient.RequestConfig
{
    private final ForumService service;
    private final int first;
    private final int second;

    private ListJoinedBoardsByUserConfig( ForumService service, int first, int second )
    {
        this.service = service;
        // Both numbers are copied at creation and are final, so every config call on one object
        // uses the same pair.
        this.first = first;
        this.second = second;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService service, int first, int second)
    {
        return new ListJoinedBoardsByUserConfig(service, first, second);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // First and second are both int, so swapping them compiles but changes the request. A null
        // service fails here with NullPointerException.
        return service._lambda$listJoinedBoardsByUser$192(first, second, builder);
    }
}

/*
 * Binds a ForumService instance, two strings and a count. When config is called, it passes the
 * strings and count, with the builder, to that instance's _lambda$searchForumBoards$177 and
 * returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class SearchForumBoardsConfig implements RpcRestClient.RequestConfig
{
    private final ForumService service;
    private final String first;
    private final String second;
    private final int count;

    private SearchForumBoardsConfig( ForumService service, String first, String second, int count )
    {
        this.service = service;
        this.first = first;
        this.second = second;
        // Every field is final, so repeated config calls on one object build requests from
        // identical arguments.
        this.count = count;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService service, String first, String second, int count)
    {
        return new SearchForumBoardsConfig(service, first, second, count);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // Both strings share a type, so their order is enforced only by position. A null service
        // makes this call throw NullPointerException.
        return service._lambda$searchForumBoards$177(first, second, count, builder);
    }
}

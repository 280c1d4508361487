/*
 * Pairs a ForumService instance with a list of board ids. Config hands the list and builder to
 * that instance's _lambda$listBoardsByIds$173 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.List;

final class ListBoardsByIdsConfig implements RpcRestClient.RequestConfig
{
    private final ForumService service;
    private final List boardIds;

    private ListBoardsByIdsConfig( ForumService service, List boardIds)
    {
        this.service = service;
        // Only the list reference is kept. Additions or removals made by the caller before config
        // runs are reflected in the request.
        this.boardIds = boardIds;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService service, List boardIds)
    {
        return new ListBoardsByIdsConfig(service, boardIds);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // Instance call, so a null service throws NullPointerException here rather than at
        // creation.
        return service._lambda$listBoardsByIds$173(boardIds, builder);
    }
}

/*
 * Carries one board id into a request configuration. When config is called, it passes the id and
 * the builder to the static ForumService._lambda$acquireBoardShare$148 and returns its
 * Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class AcquireBoardShareConfig implements RpcRestClient.RequestConfig
{
    private final String boardId;

    private AcquireBoardShareConfig( String boardId )
    {
        this.boardId = boardId;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String boardId)
    {
        return new AcquireBoardShareConfig(boardId);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // This is a static call, so no ForumService instance is held or needed.
        return ForumService._lambda$acquireBoardShare$148(boardId, builder);
    }
}

/*
 * Keeps one board id and, when config runs, sends it with the builder to the static
 * ForumService._lambda$leaveBoard$181, returning its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class LeaveBoardConfig implements RpcRestClient.RequestConfig
{
    private final String boardId;

    private LeaveBoardConfig( String boardId )
    {
        this.boardId = boardId;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String boardId)
    {
        return new LeaveBoardConfig(boardId);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // No instance state beyond the id is involved, so the same object can configure several
        // builders.
        return ForumService._lambda$leaveBoard$181(boardId, builder);
    }
}

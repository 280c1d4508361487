/*
 * Pairs a ForumService instance with a board id. Config passes the id and builder to that
 * instance's _lambda$listJoinedBoardHotArticleByBoardId$193 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class JoinedBoardHotArticleConfig implements RpcRestClient.RequestConfig
{
    private final ForumService service;
    private final String boardId;

    private JoinedBoardHotArticleConfig( ForumService service, String boardId )
    {
        this.service = service;
        this.boardId = boardId;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService service, String boardId)
    {
        return new JoinedBoardHotArticleConfig(service, boardId);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // This is an instance call, unlike the static targets of several sibling configs. If
        // service is null, creation succeeds but this line throws NullPointerException.
        return service._lambda$listJoinedBoardHotArticleByBoardId$193(boardId, builder);
    }
}

/*
 * Holds a board id. When RpcRestClient calls config, it hands the id and the request builder to
 * ForumService._lambda$acquireBoardPromoteCode$208 and returns that call's Requestable unchanged.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class AcquireBoardPromoteCodeConfig implements RpcRestClient.RequestConfig {
    private final String boardId;

    private AcquireBoardPromoteCodeConfig(String boardId) {
        this.boardId = boardId;
    }

    /**
     * The constructor is private, so other code can get an instance only through this factory.
     */
    public static RpcRestClient.RequestConfig create(String boardId) {
        return new AcquireBoardPromoteCodeConfig(boardId);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$acquireBoardPromoteCode$208(this.boardId, requestBuilder);
    }
}

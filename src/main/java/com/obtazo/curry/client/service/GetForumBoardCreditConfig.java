/*
 * Keeps a single board id. When RpcRestClient calls config, it hands the id and the builder to
 * ForumService._lambda$getForumBoardCredit$200 and returns that call's result.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class GetForumBoardCreditConfig implements RpcRestClient.RequestConfig {
    /**
     * The field is final and set once in the constructor, so the id cannot change between creation
     * and config.
     */
    private final String boardId;

    private GetForumBoardCreditConfig(String boardId) {
        this.boardId = boardId;
    }

    public static RpcRestClient.RequestConfig create(String boardId) {
        return new GetForumBoardCreditConfig(boardId);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$getForumBoardCredit$200(this.boardId, requestBuilder);
    }
}

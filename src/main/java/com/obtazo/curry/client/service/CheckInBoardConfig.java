/*
 * Binds a board id and a user id. On config it delegates to ForumService._lambda$checkInBoard$215
 * with both ids and the builder, returning the Requestable built there.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class CheckInBoardConfig implements RpcRestClient.RequestConfig {
    private final String boardId;
    private final String userId;

    private CheckInBoardConfig(String boardId, String userId) {
        this.boardId = boardId;
        this.userId = userId;
    }

    public static RpcRestClient.RequestConfig create(String boardId, String userId) {
        return new CheckInBoardConfig(boardId, userId);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        // The delegate is static and needs no ForumService instance, so nothing beyond the two ids
        // is captured.
        return ForumService._lambda$checkInBoard$215(this.boardId, this.userId, requestBuilder);
    }
}

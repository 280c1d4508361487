/*
 * Carries the same two ids as AddBoardModeratorConfig, but config delegates to
 * ForumService._lambda$removeBoardModerator$213 with boardId, memberId and the builder.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class RemoveBoardModeratorConfig implements RpcRestClient.RequestConfig {
    private final String boardId;
    private final String memberId;

    private RemoveBoardModeratorConfig(String boardId, String memberId) {
        this.boardId = boardId;
        this.memberId = memberId;
    }

    public static RpcRestClient.RequestConfig create(String boardId, String memberId) {
        // Each call gives a new object. Because the delegate is static, no ForumService reference
        // is needed.
        return new RemoveBoardModeratorConfig(boardId, memberId);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$removeBoardModerator$213(this.boardId, this.memberId, requestBuilder);
    }
}

/*
 * Captures a board id and a member id. When config is called, it passes both with the builder to
 * ForumService._lambda$addBoardModerator$212 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class AddBoardModeratorConfig implements RpcRestClient.RequestConfig {
    private final String boardId;
    private final String memberId;

    private AddBoardModeratorConfig(String boardId, String memberId) {
        this.boardId = boardId;
        this.memberId = memberId;
    }

    public static RpcRestClient.RequestConfig create(String boardId, String memberId) {
        return new AddBoardModeratorConfig(boardId, memberId);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        // The arguments keep the order boardId, then memberId; swapping the fields here would put
        // each id in the other's position.
        return ForumService._lambda$addBoardModerator$212(this.boardId, this.memberId, requestBuilder);
    }
}

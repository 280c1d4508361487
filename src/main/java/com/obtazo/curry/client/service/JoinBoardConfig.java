/*
 * Captures a board id, a user id and an invite code. On config it passes all three with the
 * builder to ForumService._lambda$joinBoard$152 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class JoinBoardConfig implements RpcRestClient.RequestConfig {
    private final String boardId;
    private final String userId;
    /**
     * Stored as given. This class applies no default and no null check, so an absent code reaches
     * the delegate as null.
     */
    private final String inviteCode;

    private JoinBoardConfig(String boardId, String userId, String inviteCode) {
        this.boardId = boardId;
        this.userId = userId;
        this.inviteCode = inviteCode;
    }

    public static RpcRestClient.RequestConfig create(String boardId, String userId, String inviteCode) {
        return new JoinBoardConfig(boardId, userId, inviteCode);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$joinBoard$152(this.boardId, this.userId, this.inviteCode, requestBuilder);
    }
}

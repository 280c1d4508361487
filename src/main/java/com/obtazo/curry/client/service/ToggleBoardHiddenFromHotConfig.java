/*
 * Carries a board id. When config runs, it passes the id and the builder to
 * ForumService._lambda$toggleBoardHiddenFromHot$196 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ToggleBoardHiddenFromHotConfig implements RpcRestClient.RequestConfig {
    private final String boardId;

    private ToggleBoardHiddenFromHotConfig(String boardId) {
        this.boardId = boardId;
    }

    /**
     * The constructor is private, so this is the only way in. Nothing here tracks earlier calls;
     * each object holds only its own id.
     */
    public static RpcRestClient.RequestConfig create(String boardId) {
        return new ToggleBoardHiddenFromHotConfig(boardId);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$toggleBoardHiddenFromHot$196(this.boardId, requestBuilder);
    }
}

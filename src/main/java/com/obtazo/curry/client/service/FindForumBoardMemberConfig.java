/*
 * Captures a board id and a member id. When config is called, it forwards them in that order, with
 * the builder, to ForumService._lambda$findForumBoardMember$204 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class FindForumBoardMemberConfig implements RpcRestClient.RequestConfig {
    private final String boardId;
    private final String memberId;

    private FindForumBoardMemberConfig(String boardId, String memberId) {
        this.boardId = boardId;
        this.memberId = memberId;
    }

    /**
     * The private constructor leaves this factory as the single way in, and every call returns a
     * new object.
     */
    public static RpcRestClient.RequestConfig create(String boardId, String memberId) {
        return new FindForumBoardMemberConfig(boardId, memberId);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$findForumBoardMember$204(this.boardId, this.memberId, requestBuilder);
    }
}

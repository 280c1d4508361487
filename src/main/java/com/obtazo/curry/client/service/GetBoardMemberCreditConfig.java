/*
 * Binds a board id and a member id. Config gives both and the builder to
 * ForumService._lambda$getBoardMemberCredit$201 and returns the Requestable built there.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class GetBoardMemberCreditConfig implements RpcRestClient.RequestConfig {
    private final String boardId;
    private final String memberId;

    private GetBoardMemberCreditConfig(String boardId, String memberId) {
        this.boardId = boardId;
        this.memberId = memberId;
    }

    public static RpcRestClient.RequestConfig create(String boardId, String memberId) {
        return new GetBoardMemberCreditConfig(boardId, memberId);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        // The delegate is static, so no ForumService instance is held and only the two ids travel
        // with this object.
        return ForumService._lambda$getBoardMemberCredit$201(this.boardId, this.memberId, requestBuilder);
    }
}

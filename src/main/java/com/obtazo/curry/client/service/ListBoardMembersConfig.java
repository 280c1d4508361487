/*
 * Binds a ForumService to a board id, a keyword and a page number. Config calls the service's
 * _lambda$listBoardMembers$203 with those three values and the builder, in that order, and returns
 * its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ListBoardMembersConfig implements RpcRestClient.RequestConfig {
    private final ForumService service;
    private final String boardId;
    private final String keyword;
    /**
     * Only a single int page is kept, with no size as in ListAliasInBoardConfig, and no range
     * check is made here.
     */
    private final int page;

    private ListBoardMembersConfig(ForumService service, String boardId, String keyword, int page) {
        this.service = service;
        this.boardId = boardId;
        this.keyword = keyword;
        this.page = page;
    }

    public static RpcRestClient.RequestConfig create(ForumService service, String boardId, String keyword, int page) {
        return new ListBoardMembersConfig(service, boardId, keyword, page);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return this.service._lambda$listBoardMembers$203(this.boardId, this.keyword, this.page, requestBuilder);
    }
}

/*
 * Holds a ForumService, a board id, a keyword and a page. Config calls that service's
 * _lambda$searchBoardMember$214 with the three values and the builder and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

/**
 * Has the same fields and argument order as ListBoardMembersConfig; only the delegate method
 * differs.
 */
final class SearchBoardMemberConfig implements RpcRestClient.RequestConfig {
    private final ForumService service;
    private final String boardId;
    /**
     * The keyword is passed on as given, with no trimming or null check here.
     */
    private final String keyword;
    private final int page;

    private SearchBoardMemberConfig(ForumService service, String boardId, String keyword, int page) {
        this.service = service;
        this.boardId = boardId;
        this.keyword = keyword;
        this.page = page;
    }

    public static RpcRestClient.RequestConfig create(ForumService service, String boardId, String keyword, int page) {
        return new SearchBoardMemberConfig(service, boardId, keyword, page);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return this.service._lambda$searchBoardMember$214(this.boardId, this.keyword, this.page, requestBuilder);
    }
}

/*
 * Pairs a board id with an int index. On config it passes both plus the builder to
 * ForumService._lambda$findForumBoardBannerItem$197 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class FindForumBoardBannerItemConfig implements RpcRestClient.RequestConfig {
    private final String boardId;
    /**
     * No range check is made here, so negative or large values pass through unchanged.
     */
    private final int index;

    private FindForumBoardBannerItemConfig(String boardId, int index) {
        this.boardId = boardId;
        this.index = index;
    }

    public static RpcRestClient.RequestConfig create(String boardId, int index) {
        return new FindForumBoardBannerItemConfig(boardId, index);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$findForumBoardBannerItem$197(this.boardId, this.index, requestBuilder);
    }
}

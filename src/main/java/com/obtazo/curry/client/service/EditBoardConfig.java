/*
 * Holds the id of the board to edit plus a new name, description and category id. On config it
 * passes all four with the builder to ForumService._lambda$editBoard$151 and returns its
 * Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class EditBoardConfig implements RpcRestClient.RequestConfig {
    private final String boardId;
    private final String name;
    private final String description;
    private final String categoryId;

    private EditBoardConfig(String boardId, String name, String description, String categoryId) {
        this.boardId = boardId;
        this.name = name;
        this.description = description;
        this.categoryId = categoryId;
    }

    public static RpcRestClient.RequestConfig create(String boardId, String name, String description, String categoryId) {
        return new EditBoardConfig(boardId, name, description, categoryId);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        // boardId leads the argument list, and the other three values follow in field order before
        // the builder.
        return ForumService._lambda$editBoard$151(this.boardId, this.name, this.description, this.categoryId, requestBuilder);
    }
}

/*
 * Stores an article id, a user id and a session id. On config it passes all three plus the
 * builder, in that order, to ForumService._lambda$articleViewed$216 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ArticleViewedConfig implements RpcRestClient.RequestConfig {
    private final String articleId;
    private final String userId;
    private final String sessionId;

    private ArticleViewedConfig(String articleId, String userId, String sessionId) {
        this.articleId = articleId;
        this.userId = userId;
        this.sessionId = sessionId;
    }

    /**
     * Each call builds a fresh object, and the three final fields fix its values once they are
     * set.
     */
    public static RpcRestClient.RequestConfig create(String articleId, String userId, String sessionId) {
        return new ArticleViewedConfig(articleId, userId, sessionId);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$articleViewed$216(this.articleId, this.userId, this.sessionId, requestBuilder);
    }
}

/*
 * Carries a parameter map into the request: config passes the map and the builder to
 * ForumService._lambda$findByArticleShortUrl$198 and returns the result.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.HashMap;

final class FindByArticleShortUrlConfig implements RpcRestClient.RequestConfig {
    /**
     * The field holds the same map object the caller passed. This class neither copies nor checks
     * it, so a null map is passed along as null.
     */
    private final HashMap params;

    private FindByArticleShortUrlConfig(HashMap params) {
        this.params = params;
    }

    public static RpcRestClient.RequestConfig create(HashMap params) {
        return new FindByArticleShortUrlConfig(params);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$findByArticleShortUrl$198(this.params, requestBuilder);
    }
}

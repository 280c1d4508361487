/*
 * Keeps one code string. On config it hands the code and the builder to
 * ForumService._lambda$findBoardByPromoteCode$211 and returns the Requestable that call produces.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class FindBoardByPromoteCodeConfig implements RpcRestClient.RequestConfig {
    private final String code;

    private FindBoardByPromoteCodeConfig(String code) {
        this.code = code;
    }

    /**
     * Each call makes a new object bound to its own code.
     */
    public static RpcRestClient.RequestConfig create(String code) {
        return new FindBoardByPromoteCodeConfig(code);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$findBoardByPromoteCode$211(this.code, requestBuilder);
    }
}

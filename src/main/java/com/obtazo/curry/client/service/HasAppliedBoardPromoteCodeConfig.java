/*
 * Takes no inputs, so one shared object serves every caller. create returns that object, and
 * config passes only the builder to ForumService._lambda$hasAppliedBoardPromoteCode$209.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class HasAppliedBoardPromoteCodeConfig implements RpcRestClient.RequestConfig {
    /**
     * The static initializer sets this once when the class loads, so create returns the same
     * non-null object on every call after that.
     */
    private static final HasAppliedBoardPromoteCodeConfig instance;

    private HasAppliedBoardPromoteCodeConfig() {
    }

    public static RpcRestClient.RequestConfig create() {
        return instance;
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$hasAppliedBoardPromoteCode$209(requestBuilder);
    }

    static {
        instance = new HasAppliedBoardPromoteCodeConfig();
    }
}

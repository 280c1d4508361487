/*
 * Keeps a code string and forwards it, with the builder that RpcRestClient supplies, to
 * ForumService._lambda$applyBoardPromoteCode$210, returning that call's Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ApplyBoardPromoteCodeConfig implements RpcRestClient.RequestConfig {
    private final String code;

    private ApplyBoardPromoteCodeConfig(String code) {
        this.code = code;
    }

    /**
     * The constructor is private, so this is the sole entry point, and each call yields a new
     * object.
     */
    public static RpcRestClient.RequestConfig create(String code) {
        return new ApplyBoardPromoteCodeConfig(code);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$applyBoardPromoteCode$210(this.code, requestBuilder);
    }
}

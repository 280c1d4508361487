/*
 * Wraps a parameter map and, when config runs, forwards it with the builder to
 * ForumService._lambda$findBoardByShareUrl$199, returning that method's Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.HashMap;

final class FindBoardByShareUrlConfig implements RpcRestClient.RequestConfig {
    /**
     * The map is stored by reference and read only when config runs, so its contents at that
     * moment are what the delegate receives.
     */
    private final HashMap params;

    private FindBoardByShareUrlConfig(HashMap params) {
        this.params = params;
    }

    public static RpcRestClient.RequestConfig create(HashMap params) {
        return new FindBoardByShareUrlConfig(params);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$findBoardByShareUrl$199(this.params, requestBuilder);
    }
}

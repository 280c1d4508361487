/*
 * Wraps a parameter map. When config runs, it gives the map and the builder to
 * ForumService._lambda$createBoardCategory$150 and returns the resulting Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.HashMap;

final class CreateBoardCategoryConfig implements RpcRestClient.RequestConfig {
    /**
     * The map reference is stored as given, not copied, so entries the caller changes before
     * config runs are what the delegate receives.
     */
    private final HashMap params;

    private CreateBoardCategoryConfig(HashMap params) {
        this.params = params;
    }

    public static RpcRestClient.RequestConfig create(HashMap params) {
        return new CreateBoardCategoryConfig(params);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$createBoardCategory$150(this.params, requestBuilder);
    }
}

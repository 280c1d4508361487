/*
 * Holds a ForumService object rather than calling a static method. When config runs, it calls that
 * object's instance method _lambda$listAliasInBoard$205 with page, size and the builder, returning
 * the Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ListAliasInBoardConfig implements RpcRestClient.RequestConfig {
    /**
     * Config makes its call on this reference, so the service must be non-null by the time config
     * runs.
     */
    private final ForumService service;
    private final int page;
    private final int size;

    private ListAliasInBoardConfig(ForumService service, int page, int size) {
        this.service = service;
        this.page = page;
        this.size = size;
    }

    public static RpcRestClient.RequestConfig create(ForumService service, int page, int size) {
        return new ListAliasInBoardConfig(service, page, size);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return this.service._lambda$listAliasInBoard$205(this.page, this.size, requestBuilder);
    }
}

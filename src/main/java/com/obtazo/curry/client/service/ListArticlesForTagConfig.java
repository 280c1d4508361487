/*
 * Holds a ForumService and a tag. Config calls that service's _lambda$listArticlesForTag$207 with
 * the tag and the builder and returns the Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ListArticlesForTagConfig implements RpcRestClient.RequestConfig {
    /**
     * The call is made on this instance, so a null service fails with NullPointerException inside
     * config, not at creation.
     */
    private final ForumService service;
    private final String tag;

    private ListArticlesForTagConfig(ForumService service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    public static RpcRestClient.RequestConfig create(ForumService service, String tag) {
        return new ListArticlesForTagConfig(service, tag);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return this.service._lambda$listArticlesForTag$207(this.tag, requestBuilder);
    }
}

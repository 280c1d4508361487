/*
 * Captures a ForumService plus a ForumCountry, a period string, a page and a size. On config it
 * calls that service's _lambda$listTrendingTags$202 with those four values and the builder and
 * returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ListTrendingTagsConfig implements RpcRestClient.RequestConfig {
    private final ForumService service;
    private final ForumCountry country;
    private final String period;
    /**
     * page and size are plain ints passed through untouched; this class neither validates nor
     * defaults either one.
     */
    private final int page;
    private final int size;

    private ListTrendingTagsConfig(ForumService service, ForumCountry country, String period, int page, int size) {
        this.service = service;
        this.country = country;
        this.period = period;
        this.page = page;
        this.size = size;
    }

    public static RpcRestClient.RequestConfig create(ForumService service, ForumCountry country, String period, int page, int size) {
        return new ListTrendingTagsConfig(service, country, period, page, size);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return this.service._lambda$listTrendingTags$202(this.country, this.period, this.page, this.size, requestBuilder);
    }
}

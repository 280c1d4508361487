/*
 * Keeps a ForumService and a keyword. On config it calls that service's
 * _lambda$suggestHashtags$206 with the keyword and the builder and returns the Requestable
 * produced.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class SuggestHashtagsConfig implements RpcRestClient.RequestConfig {
    /**
     * The service is dereferenced only inside config, so a null service fails at config time
     * rather than at create.
     */
    private final ForumService service;
    private final String keyword;

    private SuggestHashtagsConfig(ForumService service, String keyword) {
        this.service = service;
        this.keyword = keyword;
    }

    public static RpcRestClient.RequestConfig create(ForumService service, String keyword) {
        return new SuggestHashtagsConfig(service, keyword);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        return this.service._lambda$suggestHashtags$206(this.keyword, requestBuilder);
    }
}

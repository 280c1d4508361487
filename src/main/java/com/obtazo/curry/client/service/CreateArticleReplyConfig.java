/*
 * Keeps a parameter map and, on config, hands it with the builder to the static
 * ForumService._lambda$createArticleReply$147, returning its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.Map;

final class CreateArticleReplyConfig implements RpcRestClient.RequestConfig
{
    private final Map params;

    private CreateArticleReplyConfig( Map params )
    {
        // The map is stored by reference. Entries changed between lambdaFactory$ and config are
        // therefore seen by the target.
        this.params = params;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(Map params)
    {
        return new CreateArticleReplyConfig(params);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        return ForumService._lambda$createArticleReply$147(params, builder);
    }
}

/*
 * Keeps a parameter map and, on config, passes it with the builder to the static
 * ForumService._lambda$resolvePage$190, returning the resulting Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.Map;

final class ResolvePageConfig implements RpcRestClient.RequestConfig
{
    private final Map params;

    private ResolvePageConfig( Map params )
    {
        // Held by reference, so changes to the map before config runs reach the target.
        this.params = params;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(Map params)
    {
        return new ResolvePageConfig(params);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        return ForumService._lambda$resolvePage$190(params, builder);
    }
}

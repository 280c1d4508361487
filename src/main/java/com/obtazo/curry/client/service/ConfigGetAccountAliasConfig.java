/*
 * Stores two strings and, on config, forwards them with the builder to the static
 * ForumService._lambda$configGetAccountAliasRequest$185. The Requestable that call produces is
 * returned unchanged.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ConfigGetAccountAliasConfig implements RpcRestClient.RequestConfig
{
    private final String first;
    private final String second;

    private ConfigGetAccountAliasConfig( String first, String second )
    {
        this.first = first;
        this.second = second;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String first, String second)
    {
        return new ConfigGetAccountAliasConfig(first, second);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // First and second keep the order they were given to lambdaFactory$. Both are String, so
        // swapping them type-checks silently.
        return ForumService._lambda$configGetAccountAliasRequest$185(first, second, builder);
    }
}

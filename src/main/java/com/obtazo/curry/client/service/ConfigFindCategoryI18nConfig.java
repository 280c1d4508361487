/*
 * Holds two strings fixed at creation. When config runs, it hands them, in the same order and with
 * the builder, to the static ForumService._lambda$configFindCategoryI18n$187 and returns the
 * Requestable that call builds.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ConfigFindCategoryI18nConfig implements RpcRestClient.RequestConfig
{
    private final String first;
    private final String second;

    private ConfigFindCategoryI18nConfig( String first, String second )
    {
        this.first = first;
        this.second = second;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String first, String second)
    {
        return new ConfigFindCategoryI18nConfig(first, second);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // The two values must stay in creation order. Both are String, so swapping them would
        // still type-check but would change what the target receives.
        return ForumService._lambda$configFindCategoryI18n$187(first, second, builder);
    }
}

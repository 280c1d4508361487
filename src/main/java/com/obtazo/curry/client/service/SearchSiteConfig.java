/*
 * Holds a ForumService instance, two strings and a count. Config hands the strings and count, in
 * order with the builder, to the instance's _lambda$searchSite$180 and returns the Requestable it
 * gets back.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class SearchSiteConfig implements RpcRestClient.RequestConfig
{
    private final ForumService service;
    private final String first;
    private final String second;
    private final int count;

    private SearchSiteConfig( ForumService service, String first, String second, int count )
    {
        this.service = service;
        this.first = first;
        this.second = second;
        // The count is stored as given, with no bounds check in this class.
        this.count = count;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService service, String first, String second, int count)
    {
        return new SearchSiteConfig(service, first, second, count);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // This is an instance call, so the captured service must be non-null by the time config
        // runs, or NullPointerException is thrown.
        return service._lambda$searchSite$180(first, second, count, builder);
    }
}

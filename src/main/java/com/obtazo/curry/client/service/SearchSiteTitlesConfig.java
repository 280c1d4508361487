/*
 * Captures a ForumService instance, two strings and an int count. Config sends the strings and
 * count, with the builder, to that instance's _lambda$searchSiteTitles$179 and returns its
 * Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class SearchSiteTitlesConfig implements RpcRestClient.RequestConfig
{
    private final ForumService service;
    private final String first;
    private final String second;
    private final int count;

    private SearchSiteTitlesConfig( ForumService service, String first, String second, int count )
    {
        this.service = service;
        this.first = first;
        this.second = second;
        // The primitive count is copied at creation. Later changes to the caller's variable do not
        // alter the request, and no range check is applied.
        this.count = count;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService service, String first, String second, int count)
    {
        return new SearchSiteTitlesConfig(service, first, second, count);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // A null service is accepted by lambdaFactory$ but fails here with NullPointerException.
        // Swapped string arguments still type-check.
        return service._lambda$searchSiteTitles$179(first, second, count, builder);
    }
}

/*
 * Holds a ForumService instance, a string and a ForumCountry. Config passes the string, then the
 * country, then the builder to that instance's _lambda$listPublishedCampaigns$183 and returns its
 * Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class PublishedCampaignsConfig implements RpcRestClient.RequestConfig
{
    private final ForumService service;
    private final String first;
    private final ForumCountry country;

    private PublishedCampaignsConfig( ForumService service, String first, ForumCountry country )
    {
        this.service = service;
        this.first = first;
        // All captured values are final, so one object always configures requests with the same
        // string and country.
        this.country = country;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService service, String first, ForumCountry country)
    {
        return new PublishedCampaignsConfig(service, first, country);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // The argument order here mirrors the constructor order. A null service surfaces as
        // NullPointerException on this call.
        return service._lambda$listPublishedCampaigns$183(first, country, builder);
    }
}

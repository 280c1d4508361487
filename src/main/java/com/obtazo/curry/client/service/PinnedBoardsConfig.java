/*
 * Binds a ForumService instance to a ForumCountry. When config is called, it hands the country and
 * builder to that instance's _lambda$listPinnedBoards$174 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class PinnedBoardsConfig implements RpcRestClient.RequestConfig
{
    private final ForumService service;
    private final ForumCountry country;

    private PinnedBoardsConfig( ForumService service, ForumCountry country )
    {
        this.service = service;
        // The country is stored as given. Whether null is acceptable depends on the receiving
        // method.
        this.country = country;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService service, ForumCountry country)
    {
        return new PinnedBoardsConfig(service, country);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // Because this is an instance call, a null service throws NullPointerException here, not
        // when lambdaFactory$ runs.
        return service._lambda$listPinnedBoards$174(country, builder);
    }
}

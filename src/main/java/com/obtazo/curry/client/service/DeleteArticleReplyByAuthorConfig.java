/*
 * Holds two strings and forwards them in order, with the builder, to the static
 * ForumService._lambda$deleteArticleReplyByAuthor$195 when config is called. It returns that
 * call's Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class DeleteArticleReplyByAuthorConfig implements RpcRestClient.RequestConfig
{
    private final String first;
    private final String second;

    private DeleteArticleReplyByAuthorConfig( String first, String second )
    {
        this.first = first;
        this.second = second;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String first, String second)
    {
        return new DeleteArticleReplyByAuthorConfig(first, second);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // Both arguments are String, so their order is checked only by position. Swapping them
        // compiles but changes the request.
        return ForumService._lambda$deleteArticleReplyByAuthor$195(first, second, builder);
    }
}

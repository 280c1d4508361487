/*
 * Carries four strings fixed at creation. Config hands them, in creation order and with the
 * builder, to the static ForumService._lambda$reportArticleReplyAbuse$175 and returns its
 * Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class ReportArticleReplyAbuseConfig implements RpcRestClient.RequestConfig
{
    private final String first;
    private final String second;
    private final String third;
    private final String fourth;

    /**
     * All four parameters are String, so a caller that passes them in the wrong order still
     * compiles. The mistake would only show in the built request.
     */
    private ReportArticleReplyAbuseConfig( String first, String second, String third, String fourth )
    {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String first, String second, String third, String fourth)
    {
        return new ReportArticleReplyAbuseConfig(first, second, third, fourth);
    }

    @Override
    public Requestable config(RequestBuilder builder)
    {
        // This is a static call: no ForumService instance is captured, so config depends only on
        // the four strings and the builder.
        return ForumService._lambda$reportArticleReplyAbuse$175(first, second, third, fourth, builder);
    }
}

/*
 * Bundles a ForumService, three strings and an int into a RequestConfig; config calls the instance
 * method _lambda$listArticleReplies$158 with them in stored order and the builder, returning its
 * Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$15 implements RpcRestClient.RequestConfig {
    private final ForumService arg$1;
    private final String arg$2;
    private final String arg$3;
    private final String arg$4;
    /**
     * The int is held as a primitive, so it cannot be null and keeps the value given at creation.
     */
    private final int arg$5;

    private ForumService$$Lambda$15(ForumService forumService, String str, String str2, String str3, int i) {
        this.arg$1 = forumService;
        this.arg$2 = str;
        this.arg$3 = str2;
        this.arg$4 = str3;
        this.arg$5 = i;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService forumService, String str, String str2, String str3, int i) {
        return new ForumService$$Lambda$15(forumService, str, str2, str3, i);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // Three String parameters in a row mean argument order is unchecked by type; keep it
        // aligned with the target's signature.
        return this.arg$1._lambda$listArticleReplies$158(this.arg$2, this.arg$3, this.arg$4, this.arg$5, requestBuilder);
    }
}

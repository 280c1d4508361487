/*
 * Holds three strings and, when config runs, passes them with the builder to the static
 * ForumService._lambda$updateArticle$145, returning that method's Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$2 implements RpcRestClient.RequestConfig {
    private final String arg$1;
    private final String arg$2;
    private final String arg$3;

    private ForumService$$Lambda$2(String str, String str2, String str3) {
        this.arg$1 = str;
        this.arg$2 = str2;
        this.arg$3 = str3;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String str, String str2, String str3) {
        return new ForumService$$Lambda$2(str, str2, str3);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // No ForumService instance is held because the target is static; the three strings must
        // stay in constructor order to match its parameters.
        return ForumService._lambda$updateArticle$145(this.arg$1, this.arg$2, this.arg$3, requestBuilder);
    }
}

/*
 * Wraps a single string in a RequestConfig that forwards it and the builder to the static
 * ForumService._lambda$getBoardCategoryCredit$171 and returns its result.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$28 implements RpcRestClient.RequestConfig {
    private final String arg$1;

    private ForumService$$Lambda$28(String str) {
        this.arg$1 = str;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String str) {
        return new ForumService$$Lambda$28(str);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // Holds no service instance, since the target is static.
        return ForumService._lambda$getBoardCategoryCredit$171(this.arg$1, requestBuilder);
    }
}

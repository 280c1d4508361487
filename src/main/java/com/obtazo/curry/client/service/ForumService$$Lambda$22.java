/*
 * Two-string RequestConfig that passes both strings and the builder to the static
 * ForumService._lambda$getBoardCategoryFullDtoById$165 and returns what that call returns.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$22 implements RpcRestClient.RequestConfig {
    private final String arg$1;
    private final String arg$2;

    private ForumService$$Lambda$22(String str, String str2) {
        this.arg$1 = str;
        this.arg$2 = str2;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String str, String str2) {
        return new ForumService$$Lambda$22(str, str2);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // Because the target is static it needs no service instance, so this config holds only the
        // two strings.
        return ForumService._lambda$getBoardCategoryFullDtoById$165(this.arg$1, this.arg$2, requestBuilder);
    }
}

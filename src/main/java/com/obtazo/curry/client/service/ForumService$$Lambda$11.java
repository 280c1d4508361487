/*
 * Holds three strings and, on config, passes them in stored order with the builder to the static
 * ForumService._lambda$updateBoardMember$154, returning its Requestable as is.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$11 implements RpcRestClient.RequestConfig {
    private final String arg$1;
    private final String arg$2;
    private final String arg$3;

    private ForumService$$Lambda$11(String str, String str2, String str3) {
        this.arg$1 = str;
        this.arg$2 = str2;
        this.arg$3 = str3;
    }

    /**
     * This static factory is the only way in, as the constructor is private; the three values are
     * stored without checks, so nulls reach the target unchanged.
     */
    public static RpcRestClient.RequestConfig lambdaFactory$(String str, String str2, String str3) {
        return new ForumService$$Lambda$11(str, str2, str3);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        return ForumService._lambda$updateBoardMember$154(this.arg$1, this.arg$2, this.arg$3, requestBuilder);
    }
}

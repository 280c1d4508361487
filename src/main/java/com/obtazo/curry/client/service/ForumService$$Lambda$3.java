/*
 * Holds two strings and a boolean; config passes them with the builder to the static
 * ForumService._lambda$updateTopArticleByBoardCreator$146 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$3 implements RpcRestClient.RequestConfig {
    private final String arg$1;
    private final String arg$2;
    /**
     * A primitive boolean, so it is always true or false and no null case reaches the target.
     */
    private final boolean arg$3;

    private ForumService$$Lambda$3(String str, String str2, boolean z) {
        this.arg$1 = str;
        this.arg$2 = str2;
        this.arg$3 = z;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String str, String str2, boolean z) {
        return new ForumService$$Lambda$3(str, str2, z);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // The two strings share a type, so their order must match the target's parameters; the
        // compiler would not flag a swap.
        return ForumService._lambda$updateTopArticleByBoardCreator$146(this.arg$1, this.arg$2, this.arg$3, requestBuilder);
    }
}

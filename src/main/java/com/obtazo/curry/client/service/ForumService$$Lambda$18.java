/*
 * Binds a ForumService, one string and two ints; config passes them in stored order with the
 * builder to _lambda$listArticlesByTimeScore$161 on that instance and returns its result.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$18 implements RpcRestClient.RequestConfig {
    private final ForumService arg$1;
    private final String arg$2;
    private final int arg$3;
    private final int arg$4;

    private ForumService$$Lambda$18(ForumService forumService, String str, int i, int i2) {
        this.arg$1 = forumService;
        this.arg$2 = str;
        this.arg$3 = i;
        this.arg$4 = i2;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService forumService, String str, int i, int i2) {
        return new ForumService$$Lambda$18(forumService, str, i, i2);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // The two ints share a type, so swapping them here would compile and silently exchange the
        // values sent to the target.
        return this.arg$1._lambda$listArticlesByTimeScore$161(this.arg$2, this.arg$3, this.arg$4, requestBuilder);
    }
}

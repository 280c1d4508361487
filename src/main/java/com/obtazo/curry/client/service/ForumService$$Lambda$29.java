/*
 * RequestConfig bound to a ForumService, a string, a ForumCountry and two ints; config calls that
 * instance's _lambda$listBoardsByCategory$172 with them in stored order plus the builder, and
 * returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$29 implements RpcRestClient.RequestConfig {
    private final ForumService arg$1;
    private final String arg$2;
    private final ForumCountry arg$3;
    private final int arg$4;
    private final int arg$5;

    private ForumService$$Lambda$29(ForumService forumService, String str, ForumCountry forumCountry, int i, int i2) {
        this.arg$1 = forumService;
        this.arg$2 = str;
        this.arg$3 = forumCountry;
        this.arg$4 = i;
        this.arg$5 = i2;
    }

    /**
     * Instances come only from this factory, which stores each argument as given without
     * validation.
     */
    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService forumService, String str, ForumCountry forumCountry, int i, int i2) {
        return new ForumService$$Lambda$29(forumService, str, forumCountry, i, i2);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // The two ints are last and share a type, so exchanging them would compile yet swap what
        // the target receives.
        return this.arg$1._lambda$listBoardsByCategory$172(this.arg$2, this.arg$3, this.arg$4, this.arg$5, requestBuilder);
    }
}

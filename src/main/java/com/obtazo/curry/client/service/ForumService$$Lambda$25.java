/*
 * Binds a ForumService, a string, two ints, a ForumCountry and a second string; config passes
 * those five values and the builder to that instance's
 * _lambda$listBoardCategoryExploreDtosByTag$168 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$25 implements RpcRestClient.RequestConfig {
    private final ForumService arg$1;
    private final String arg$2;
    private final int arg$3;
    private final int arg$4;
    private final ForumCountry arg$5;
    private final String arg$6;

    private ForumService$$Lambda$25(ForumService forumService, String str, int i, int i2, ForumCountry forumCountry, String str2) {
        this.arg$1 = forumService;
        this.arg$2 = str;
        this.arg$3 = i;
        this.arg$4 = i2;
        this.arg$5 = forumCountry;
        this.arg$6 = str2;
    }

    /**
     * This factory is the sole creator; no argument is checked, so nulls for either string or the
     * ForumCountry reach the target as they are.
     */
    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService forumService, String str, int i, int i2, ForumCountry forumCountry, String str2) {
        return new ForumService$$Lambda$25(forumService, str, i, i2, forumCountry, str2);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // The two strings sit at both ends of the argument list, so swapping them would compile
        // and silently change the request.
        return this.arg$1._lambda$listBoardCategoryExploreDtosByTag$168(this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, requestBuilder);
    }
}

/*
 * RequestConfig holding a ForumService, two ints, a ForumCountry and a string; config forwards the
 * four values with the builder to that instance's _lambda$listBoardCategoryExploreDtos$167 and
 * returns the Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$24 implements RpcRestClient.RequestConfig {
    private final ForumService arg$1;
    private final int arg$2;
    private final int arg$3;
    /**
     * Only the ForumCountry reference is stored, not a copy of the object it points to.
     */
    private final ForumCountry arg$4;
    private final String arg$5;

    private ForumService$$Lambda$24(ForumService forumService, int i, int i2, ForumCountry forumCountry, String str) {
        this.arg$1 = forumService;
        this.arg$2 = i;
        this.arg$3 = i2;
        this.arg$4 = forumCountry;
        this.arg$5 = str;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService forumService, int i, int i2, ForumCountry forumCountry, String str) {
        return new ForumService$$Lambda$24(forumService, i, i2, forumCountry, str);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // Order is int, int, ForumCountry, String, the same as in the constructor and factory.
        return this.arg$1._lambda$listBoardCategoryExploreDtos$167(this.arg$2, this.arg$3, this.arg$4, this.arg$5, requestBuilder);
    }
}

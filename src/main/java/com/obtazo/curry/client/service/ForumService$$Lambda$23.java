/*
 * Binds a ForumService, two ints and a string; config calls that instance's
 * _lambda$listBoardCategoryFullDtos$166 with them in stored order and the builder, returning its
 * Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$23 implements RpcRestClient.RequestConfig {
    private final ForumService arg$1;
    private final int arg$2;
    private final int arg$3;
    private final String arg$4;

    private ForumService$$Lambda$23(ForumService forumService, int i, int i2, String str) {
        this.arg$1 = forumService;
        this.arg$2 = i;
        this.arg$3 = i2;
        this.arg$4 = str;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService forumService, int i, int i2, String str) {
        return new ForumService$$Lambda$23(forumService, i, i2, str);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // The ints go first and the string last, matching the factory's parameter order; swapping
        // the two ints would compile yet exchange the values the target receives.
        return this.arg$1._lambda$listBoardCategoryFullDtos$166(this.arg$2, this.arg$3, this.arg$4, requestBuilder);
    }
}

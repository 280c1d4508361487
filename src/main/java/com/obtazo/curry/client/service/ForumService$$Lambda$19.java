/*
 * RequestConfig that forwards its stored pair of strings and int, plus the builder, to
 * _lambda$listArticlesByUsername$162 on the bound ForumService and returns the Requestable
 * unchanged.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$19 implements RpcRestClient.RequestConfig {
    private final ForumService arg$1;
    private final String arg$2;
    private final String arg$3;
    private final int arg$4;

    private ForumService$$Lambda$19(ForumService forumService, String str, String str2, int i) {
        this.arg$1 = forumService;
        this.arg$2 = str;
        this.arg$3 = str2;
        this.arg$4 = i;
    }

    /**
     * This is the only way to create an instance; values are stored as given with no validation,
     * so a null string or any int, negative included, reaches the target.
     */
    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService forumService, String str, String str2, int i) {
        return new ForumService$$Lambda$19(forumService, str, str2, i);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        return this.arg$1._lambda$listArticlesByUsername$162(this.arg$2, this.arg$3, this.arg$4, requestBuilder);
    }
}

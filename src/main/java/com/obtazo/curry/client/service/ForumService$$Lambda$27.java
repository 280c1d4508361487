/*
 * Binds a ForumService and one string; config passes the string and the builder to that instance's
 * _lambda$listDisplayCategoryTags$170 and returns its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$27 implements RpcRestClient.RequestConfig {
    private final ForumService arg$1;
    private final String arg$2;

    private ForumService$$Lambda$27(ForumService forumService, String str) {
        this.arg$1 = forumService;
        this.arg$2 = str;
    }

    /**
     * This is the only way to build one, as the constructor is private; the service reference is
     * held for as long as the config is.
     */
    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService forumService, String str) {
        return new ForumService$$Lambda$27(forumService, str);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        return this.arg$1._lambda$listDisplayCategoryTags$170(this.arg$2, requestBuilder);
    }
}

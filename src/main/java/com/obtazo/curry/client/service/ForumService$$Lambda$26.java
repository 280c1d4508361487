/*
 * RequestConfig holding a ForumService, a raw List, a ForumCountry and a string; config hands them
 * with the builder to that instance's _lambda$listBoardCategoryExploreDtosByIds$169 and returns
 * its Requestable.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final class ForumService$$Lambda$26 implements RpcRestClient.RequestConfig {
    private final ForumService arg$1;
    /**
     * Only the list reference is stored, so changes the caller makes to that list before config
     * runs are seen by the target.
     */
    private final List arg$2;
    private final ForumCountry arg$3;
    private final String arg$4;

    private ForumService$$Lambda$26(ForumService forumService, List list, ForumCountry forumCountry, String str) {
        this.arg$1 = forumService;
        this.arg$2 = list;
        this.arg$3 = forumCountry;
        this.arg$4 = str;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(ForumService forumService, List list, ForumCountry forumCountry, String str) {
        return new ForumService$$Lambda$26(forumService, list, forumCountry, str);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // The raw List type means element types are not checked here.
        return this.arg$1._lambda$listBoardCategoryExploreDtosByIds$169(this.arg$2, this.arg$3, this.arg$4, requestBuilder);
    }
}

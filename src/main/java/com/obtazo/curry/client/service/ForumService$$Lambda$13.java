/*
 * RequestConfig over two strings; config delegates to the static
 * ForumService._lambda$updateBoardMemberNickname$156 with those strings in stored order and the
 * given builder.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$13 implements RpcRestClient.RequestConfig {
    private final String arg$1;
    private final String arg$2;

    private ForumService$$Lambda$13(String str, String str2) {
        this.arg$1 = str;
        this.arg$2 = str2;
    }

    public static RpcRestClient.RequestConfig lambdaFactory$(String str, String str2) {
        return new ForumService$$Lambda$13(str, str2);
    }

    @Override
    @LambdaForm$Hidden
    public Requestable config(RequestBuilder requestBuilder) {
        // No instance is held, so the result depends only on the two stored strings and whatever
        // the builder carries.
        return ForumService._lambda$updateBoardMemberNickname$156(this.arg$1, this.arg$2, requestBuilder);
    }
}

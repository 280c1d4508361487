/*
 * Fetches a user's achievements for a locale and accepts a medal by code, each as one asynchronous
 * request through the shared RpcRestClient that returns an IFuture at once.
 */
package com.obtazo.curry.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.achievement.AchievementDto;
import com.obtazo.future.IFuture;

import java.util.List;
import java.util.Locale;

public class MedalService {


    private final RpcRestClient rpcRestClient;

    public MedalService(RpcRestClient rpcRestClient) {
        this.rpcRestClient = rpcRestClient;
    }

    /**
     * Uses withHttpGetNoCache and passes the Locale object itself as a parameter; the anonymous
     * TypeReference subclass keeps the generic List<AchievementDto> type so the reply decodes into
     * a typed list.
     */
    public IFuture<List<AchievementDto>> listAchievements(String uid, Locale locale) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpGetNoCache()
                        .withPath("/medalService/listAchievements")
                        .withAddParam("uid", uid)
                        .withAddParam("locale", locale)
                        .build(new TypeReference<List<AchievementDto>>(){})
        );
    }

    /**
     * A POST carrying only medalCode; the reply is declared as Void.
     */
    public IFuture<Void> accept(String medalCode) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                        .withPath("/medalService/accept")
                        .withAddParam("medalCode", medalCode)
                        .build(Void.class)
        );
    }
}

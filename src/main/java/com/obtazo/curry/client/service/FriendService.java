/*
 * Client-side implementation of IFriendService that turns each friend operation into one request
 * to a /friendService/ path through a shared RpcRestClient. Each method hands over a callback that
 * sets up a RequestBuilder: the path, the parameters, optionally POST, and the class or mapper
 * that decodes the reply. Methods that return IFuture go through executeWithFuture and return at
 * once. The others call execute, return the decoded value directly and report a DomainException as
 * a SyntaxErrorException. The class keeps no state besides the client, so calls need no particular
 * order.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.mapper.AccountDtoMapper;
import com.obtazo.curry.client.mapper.FriendDtoListMapper;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.friend.FriendDto;
import com.obtazo.future.IFuture;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.List;

public class FriendService implements IFriendService {

    /**
     * The transport for every request, supplied by the constructor and never reassigned.
     */
    private final RpcRestClient rpcRestClient;

    public FriendService(RpcRestClient rpcRestClient) {
        this.rpcRestClient = rpcRestClient;
    }

    /**
     * Sends the whole uid list as one friendUids parameter in a single blocking POST; the reply is
     * declared as Void and the result of execute is not used.
     */
    @Override
    public void addFriends(List<String> friendUids) throws AsyncException {
        try {
            rpcRestClient.execute(
                    builder -> builder.withHttpPost()
                            .withPath("/friendService/addFriends")
                            .withAddParam("friendUids", friendUids)
                            .build(Void.class)
            );
        } catch (DomainException e) {
            // A new SyntaxErrorException built with no arguments takes the place of the caught
            // DomainException, so callers never receive the DomainException itself.
            throw new SyntaxErrorException();
        }
    }

    /**
     * The previous state travels as the enum constant's name() string, so a null state throws
     * NullPointerException when the builder callback runs.
     */
    @Override
    public IFuture<Void> blockFriend(String friendUid, Account.FriendState previousFriendState) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                        .withPath("/friendService/blockFriend")
                        .withAddParam("friendUid", friendUid)
                        .withAddParam("previousFriendState", previousFriendState.name())
                        .build(Void.class)
        );
    }

    /**
     * Returns immediately; the outcome is delivered only through the returned IFuture.
     */
    @Override
    public IFuture<Void> deleteFriend(String friendUid) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                        .withPath("/friendService/deleteFriend")
                        .withAddParam("friendUid", friendUid)
                        .build(Void.class)
        );
    }

    /**
     * No HTTP method is chosen here, so the builder's default applies; AccountDtoMapper.INSTANCE
     * turns the reply into the AccountDto returned.
     */
    @Override
    public AccountDto findFriendCandidateByUsername(String username) throws AsyncException {
        try {
            return rpcRestClient.execute(
                    builder -> builder.withPath("/friendService/findFriendCandidateByUsername")
                            .withAddParam("username", username)
                            .build(AccountDtoMapper.INSTANCE)
            );

        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * Unlike blockFriend and deleteFriend, this call blocks and returns the FriendDto decoded from
     * the reply by class.
     */
    @Override
    public FriendDto inviteFriend(String friendUid) throws AsyncException {
        try {
            return rpcRestClient.execute(
                    builder -> builder.withHttpPost()
                            .withPath("/friendService/inviteFriend")
                            .withAddParam("friendUid", friendUid)
                            .build(FriendDto.class)
            );
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * Mirrors blockFriend: the state is sent by name under beforeBlockFriendState, and a null
     * state fails the same way.
     */
    @Override
    public IFuture<Void> unblockFriend(String friendUid, Account.FriendState beforeBlockFriendState) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                        .withPath("/friendService/unblockFriend")
                        .withAddParam("friendUid", friendUid)
                        .withAddParam("beforeBlockFriendState", beforeBlockFriendState.name())
                        .build(Void.class)
        );
    }

    /**
     * Uses the same mapper as the username lookup, so all three candidate searches produce an
     * AccountDto.
     */
    @Override
    public IFuture<AccountDto> findFriendCandidateByUid(String uid) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/friendService/findFriendCandidateByUid")
                        .withAddParam("uid", uid)
                        .build(AccountDtoMapper.INSTANCE)
        );
    }

    @Override
    public IFuture<AccountDto> findFriendCandidateByCurrygaId(String currygaId) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/friendService/findFriendCandidateByCurrygaId")
                        .withAddParam("currygaId", currygaId)
                        .build(AccountDtoMapper.INSTANCE)
        );
    }

    /**
     * A POST with the single recommendFriendUid parameter; here the method is set after the path
     * rather than before it.
     */
    @Override
    public IFuture<Void> addFilteredRecommendFriend(String recommendFriendUid) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/friendService/addFilteredRecommendFriend")
                        .withHttpPost()
                        .withAddParam("recommendFriendUid", recommendFriendUid)
                        .build(Void.class)
        );
    }

    /**
     * An anonymous RequestConfig does the job the lambdas do elsewhere;
     * FriendDtoListMapper.INSTANCE decodes the whole reply into the list.
     */
    @Override
    public List<FriendDto> listFriendsWithState() throws AsyncException {
        try {
            return rpcRestClient.execute(new RpcRestClient.RequestConfig<List<FriendDto>>() {
                @Override
                public Requestable<List<FriendDto>> config(RequestBuilder builder) {
                    return builder.withPath("/friendService/listFriendsWithState")
                            .build(FriendDtoListMapper.INSTANCE);
                }
            });
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }
}

/*
 * Exposes follow-relationship operations as asynchronous calls to a remote REST service. Each
 * method gives the shared RpcRestClient a lambda that sets a path under /followService, an HTTP
 * method and parameters, and says how the response is mapped. It then returns the resulting future
 * without waiting. Queries go out as uncached GETs, while follow and unfollow go out as POSTs.
 */
package com.obtazo.curry.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.mapper.SingleWrapperMapper;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.follow.FollowerInfoDto;
import com.obtazo.future.IFuture;

import java.util.List;

public class FollowService implements IFollowService {
    /**
     * Set once in the constructor and used by every call; the class holds no other state.
     */
    private final RpcRestClient rpcRestClient;

    public FollowService(RpcRestClient rpcRestClient) {
        this.rpcRestClient = rpcRestClient;
    }

    @Override
    public IFuture<Boolean> isFollowing(String followingUid) {
        // The response is decoded through SingleWrapperMapper rather than a plain target class.
        return rpcRestClient.executeWithFuture(x -> x.withPath("/followService/isFollowing")
            .withHttpGetNoCache()
            .withAddParam("followingUid", followingUid)
            .build(new SingleWrapperMapper()));
    }

    @Override
    public IFuture<Void> unfollow(String followingUid) {
        // Void.class tells the builder that no result value is expected, so the future carries no
        // value.
        return rpcRestClient.executeWithFuture(x -> x.withPath("/followService/unfollow")
            .withHttpPost()
            .withAddParam("followingUid", followingUid)
            .build(Void.class));
    }

    @Override
    public IFuture<Void> follow(String followingUid) {
        return rpcRestClient.executeWithFuture(x -> x.withPath("/followService/follow")
            .withHttpPost()
            .withAddParam("followingUid", followingUid)
            .build(Void.class));
    }

    @Override
    public IFuture<List<AccountDto>> listFollowings(String startFollowingUid, int size) {
        // The anonymous TypeReference subclass keeps the List<AccountDto> element type, which
        // erasure would otherwise drop, so the response can map to typed accounts.
        return rpcRestClient.executeWithFuture(x -> x.withPath("/followService/listFollowings")
            .withHttpGetNoCache()
            .withAddParam("startFollowingUid", startFollowingUid)
            .withAddParam("size", size)
            .build(new TypeReference<List<AccountDto>>(){}));
    }

	@Override
	public IFuture<List<FollowerInfoDto>> listFollowerInfos(String startFollowerUid, int size) {
        // This call takes the same paging parameters as listFollowers and differs only in path and
        // element type.
        return rpcRestClient.executeWithFuture(x -> x.withPath("/followService/listFollowerInfos")
            .withHttpGetNoCache()
            .withAddParam("startFollowerUid", startFollowerUid)
            .withAddParam("size", size)
            .build(new TypeReference<List<FollowerInfoDto>>(){}));
	}

	@Override
	public IFuture<List<AccountDto>> listFollowers(String startFollowerUid, int size) {
        return rpcRestClient.executeWithFuture(x -> x.withPath("/followService/listFollowers")
            .withHttpGetNoCache()
            .withAddParam("startFollowerUid", startFollowerUid)
            .withAddParam("size", size)
            .build(new TypeReference<List<AccountDto>>(){}));
	}
}

/*
 * Declares the friend operations a client can request: four block and throw AsyncException, the
 * rest return an IFuture. FriendService implements each one as a server request.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.friend.FriendDto;
import com.obtazo.future.IFuture;

import java.util.List;

public interface IFriendService {

    void addFriends(List<String> friendUids) throws AsyncException;

    /**
     * The state is an Account.FriendState; FriendService sends it as the constant's name, and
     * unblockFriend takes its state the same way.
     */
    IFuture<Void> blockFriend(String friendUid, Account.FriendState previousFriendState);

    IFuture<Void> deleteFriend(String friendUid);

    AccountDto findFriendCandidateByUsername(String username) throws AsyncException;

    FriendDto inviteFriend(String friendUid) throws AsyncException;

    IFuture<Void> unblockFriend(String friendUid, Account.FriendState beforeBlockFriendState);

    IFuture<AccountDto> findFriendCandidateByUid(String uid);

    IFuture<AccountDto> findFriendCandidateByCurrygaId(String currygaId);

    IFuture<Void> addFilteredRecommendFriend(String recommendFriendUid);

    List<FriendDto> listFriendsWithState() throws AsyncException;
}

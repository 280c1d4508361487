/*
 * Declares follow and unfollow by uid, plus paged follower and following listings that take a
 * currygaId and a page number; every method returns an IFuture.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.follow.FollowerInfoDto;
import com.obtazo.future.IFuture;

import java.util.List;

public interface IFollowService {

    IFuture<Void> follow(String uid);

    IFuture<Boolean> isFollowing(String uid);

    IFuture<List<FollowerInfoDto>> listFollowerInfos(String currygaId, int page);

    IFuture<List<AccountDto>> listFollowers(String currygaId, int page);

    IFuture<List<AccountDto>> listFollowings(String currygaId, int page);

    IFuture<Void> unfollow(String uid);

}

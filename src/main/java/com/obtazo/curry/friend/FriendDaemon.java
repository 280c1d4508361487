/*
 * Runs friend lookups and block changes by combining friendService calls, which return futures,
 * with the local friendManager store. A lookup by curryga id answers from the current user's own
 * id or a locally stored friend before it asks the server. Blocking and unblocking call the server
 * first. Local state, chat groups and broadcasts are updated only in the map step, after that call
 * succeeds.
 */
package com.obtazo.curry.friend;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.chat.BizException;
import com.obtazo.curry.chat.SystemException;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import org.apache.commons.lang3.StringUtils;

public class FriendDaemon {
    private final Context context;

    public FriendDaemon(Context context) {
        this.context = context;
    }

    public IFuture<AccountDto> findFriendCandidateByUid(String userId) {
        return CurryManagers.friendService.findFriendCandidateByUid(userId);
    }

    public IFuture<FindFriendResult> findFriendCandidateByCurrygaId(final String currygaId) {
        IFuture<FindFriendResult> future;
        // StringUtils.equals is null-safe, and two nulls count as equal, which gives ME.
        if (StringUtils.equals(currygaId, CurryManagers.pref.getCurrygaId())) {
            // A local answer is still delivered through a future, which completes after 1000 ms.
            future = Futures.delayed(1000L).map(v -> FindFriendResult.me());
        } else {
            Account account = CurryManagers.friendManager.findFriendByCurrygaId(currygaId);
            // An account stored with state NONE, such as one merged by resolve, is not treated as
            // a friend and is looked up on the server.
            if (account != null && account.getFriendState() != null && account.getFriendState() != Account.FriendState.NONE) {
                future = Futures.delayed(1000L).map(v -> FindFriendResult.local(account));
            } else {
                future = CurryManagers.friendService.findFriendCandidateByCurrygaId(currygaId).map(accountDto -> FindFriendResult.server(accountDto));
            }
        }

        return future;
    }

    public IFuture<Void> blockAccount(@NonNull Account account) {
        String uid = account.getId();
        // The state before blocking is read here, ahead of any local change, and sent with the
        // block request.
        Account.FriendState fromFriendState = account.getFriendState();
        return CurryManagers.friendService.blockFriend(uid, fromFriendState)
                .map(aVoid -> {
                    // Runs only after the server accepted the block, in this order: the local
                    // store, then removal of the local chat groups with this account, then the
                    // broadcast of its uid.
                    CurryManagers.friendManager.blockAccount(account);
                    CurryManagers.chatGroupDaemon.deleteLocalChatGroupsByAccount(account);
                    CurryManagers.broadcastManager.broadcastFriendBlocked(uid);
                    return aVoid;
                });
    }

    public IFuture<Void> blockAccount(@NonNull AccountDto accountDto) {
        // The DTO is merged into the local store first, to get the Account that the other overload
        // needs.
        Account account = CurryManagers.friendManager.mergeAccountDto(accountDto);
        return blockAccount(account);
    }

    /**
     * The local account of the alias's uid, or, when there is none yet, the account fetched from
     * the server and stored locally (state NONE). A failure of the server call comes out as
     * SystemException, a refusal by the server (DomainException) as BizException.
     */
    public IFuture<Account> resolve(AccountAliasDto alias) {
        Account account = CurryManagers.friendManager.findFriendByFriendId(alias.getUid());
        if (account != null) {
            // The account is known locally, so no server call is made.
            return Futures.value(account);
        }
        return findFriendCandidateByUid(alias.getUid())
                .mapError(AsyncException.class, e -> {
                    throw new SystemException(e);
                })
                .mapError(DomainException.class, e -> {
                    throw new BizException(e);
                })
                .map(accountDto -> CurryManagers.friendManager.mergeAccountDto(accountDto));
    }

    public IFuture<Void> unblockAccount(@NonNull Account account) {
        // The state to return to once unblocked, sent to the server with the request.
        Account.FriendState beforeFriendState = account.resolveBeforeBlockFriendState();
        return CurryManagers.friendService.unblockFriend(account.getId(), beforeFriendState)
                .map(aVoid -> {
                    // The local unblock and the broadcast run only after the server call succeeds.
                    CurryManagers.friendManager.unblockAccount(account);
                    CurryManagers.broadcastManager.broadcastFriendUnblocked(account.getId());
                    return aVoid;
                });
    }
}

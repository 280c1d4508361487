/*
 * Coordinates friend relationships between the local account table, the remote friend and account
 * services, and app-wide broadcasts. Mutating methods change an Account's friend state, persist it
 * through AccountDao.updateFriendState and, in some cases, announce it through BroadcastManager.
 * recoverFriends is the shared path for adding friends: it reuses local rows where present and
 * fetches the rest from the server. Listing methods read through AccountDao, drop broadcaster
 * accounts and sort with FriendListComparator. follow and unfollow delegate to the account daemon
 * and then record an analytics event.
 */
package com.obtazo.curry.friend.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.service.AccountService;
import com.obtazo.curry.client.service.IFriendService;
import com.obtazo.curry.db.AccountDao;
import com.obtazo.curry.db.ChatGroupMemberDao;
import com.obtazo.curry.friend.model.Account.Builder;
import com.obtazo.curry.friend.model.Account.FriendState;
import com.obtazo.curry.group.model.ChatGroupManager;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.friend.FriendDto;
import com.obtazo.curry.util.Pref;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.util.DesignContract;
import com.obtazo.util.StringLean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FriendManager {

  private final AccountService accountService;

  private final AccountDao accountDao;

  private final ChatGroupMemberDao chatGroupMemberDao;

  private final Pref pref;

  private final BroadcastManager broadcastManager;

  private final IFriendService friendService;

  private ChatGroupManager chatGroupManager;

  public FriendManager(Pref pref, AccountDao accountDao,
      ChatGroupMemberDao chatGroupMemberDao, AccountService accountService,
      IFriendService friendService,
      BroadcastManager eventManager) {
    this.pref = pref;
    this.accountDao = accountDao;
    this.chatGroupMemberDao = chatGroupMemberDao;
    this.accountService = accountService;
    this.friendService = friendService;
    this.broadcastManager = eventManager;
  }

  /**
   * Rejects the signed-in user's own uid, then makes fuid a friend both on the server and locally
   * through recoverFriends with asFriend true.
   */
  public void addFriend(String fuid) throws AsyncException {
    DesignContract.preCondition(!pref.getUid().equals(fuid), "can't update self as friend");

    recoverFriends(Arrays.asList(fuid), true);

  }

  /**
   * Ensures a local row exists for targetId by fetching unknown accounts with state NONE, without
   * a remote add. It then moves the row to WAIT_CONFIRM. The change is persisted only when the
   * state actually changed, and broadcast only when the DAO also reports success.
   */
  public void addWaitConfirmFriend(String targetId) throws AsyncException {
    recoverFriends(Arrays.asList(targetId), false);

    Account account = accountDao.findById(targetId);
    if (account.updateFriendState(FriendState.WAIT_CONFIRM)) {
      boolean result = accountDao.updateFriendState(account);

      if (result) {
        broadcastManager.broadcastFriendUpdated(targetId);
      }
    }
  }

  /**
   * Marks the account BLOCK locally only, with no server call and no broadcast. The DAO write runs
   * even when the state was already BLOCK, because the return of updateFriendState is ignored
   * here.
   */
  public void blockAccount(@NonNull Account account) {
    account.updateFriendState(FriendState.BLOCK);

    accountDao.updateFriendState(account);
  }

  /**
   * Blocks the account uid on the server and here, as FriendDaemon.blockAccount does. uid must
   * have a local row; chat group members have one.
   */
  public IFuture<Void> blockFriend(String uid) {
    return CurryManagers.friendDaemon.blockAccount(findFriendByFriendId(uid));
  }

  /**
   * @param importedFriend
   * @return merged account.
   */
  public Account mergeAccountDto(AccountDto importedFriend) {
    Account exist = accountDao.findById(importedFriend.getUid());

    Builder accountBuilder;
    if (exist != null) {
      accountBuilder = new Account.Builder(importedFriend, exist.getFriendState()).
          beforeBlockFriendState(exist.getBeforeBlockFriendState()).
          nicknameFromContact(exist.getNicknameFromContact()).
          fbuid(exist.getFbuid()).
          displayName(exist.getDisplayName());
    } else {
      accountBuilder = new Account.Builder(importedFriend, FriendState.NONE);
    }

    Account account = accountBuilder.build();

    accountDao.save(account);

    return account;
  }

  /**
   * Resets the local state to NONE without calling the server or broadcasting. fuid must have a
   * local row.
   */
  public void deleteFriendLocally(String fuid) {
    Account account = this.accountDao.findById(fuid);
    account.updateFriendState(FriendState.NONE);
    this.accountDao.updateFriendState(account);
  }

  /**
   * Copies into a new list, skipping broadcaster accounts, so callers can sort or call removeAll
   * on the result.
   */
  private List<Account> filterByNotChannel(List<Account> accounts) {
    List<Account> result = new ArrayList<Account>();
    for (Account a : accounts) {
      if (!a.isBroadcaster()) result.add(a);
    }

    return result;
  }


  public Account findFriendByFriendId(String friendId) {
    return accountDao.findById(friendId);
  }

  public Account findFriendByUsername(String username) {
    return accountDao.findByUsername(username);
  }

  public Account findFriendByCurrygaId(String currygaId) {
    return accountDao.findByCurrygaId(currygaId);
  }

  public AccountDto findFriendCandidateByUsername(String username) throws AsyncException {
    return friendService.findFriendCandidateByUsername(username);
  }

  public  List<Account> findFriendsByName(String friendInfo) {
    List<Account> result = filterByNotChannel(accountDao.findFriendsByName(friendInfo));
    Collections.sort(result, new FriendListComparator());

    return result;
  }

  @Deprecated
  public String getNickname(Context context, String id) {
    String result;

    if (StringUtils.equals(pref.getUid(), id)) {
      result = pref.getNickname();
    } else {
      List<String> nicknames = accountDao.listNicknamesByUids(Arrays.asList(id));
      if (!nicknames.isEmpty()) {
        result = nicknames.get(0);
      } else {
        result = "?";
      }
    }

    return result;
  }

  public boolean inviteFriend(AccountDto accountDto) throws AsyncException {
    // An account that is already a friend returns true at once, with no insert and no server call.
    Account exist = accountDao.findById(accountDto.getUid());
    if (exist != null && exist.isFriend()) {
      return true;
    }

    // The WAIT_ACCEPT row is inserted before the server invite. insert reports whether the row was
    // new, and only a new account is announced as invited.
    Account wa = new Builder(accountDto, FriendState.WAIT_ACCEPT).lastSyncTime(System.currentTimeMillis()).build();
    boolean notExists = accountDao.insert(wa);

    FriendDto friendDto = friendService.inviteFriend(accountDto.getUid());

    if (exist == null) {
      if (notExists) {
        broadcastManager.broadcastFriendInvited(wa.getId());
      }
    } else {
      if (friendDto.isWaitAccept()) {
        if (wa.updateFriendState(Account.FriendState.WAIT_ACCEPT)) {
          accountDao.updateFriendState(wa);
          broadcastManager.broadcastFriendUpdated(wa.getId());
        }
      } else if (friendDto.isFriend()) {
        if (wa.updateFriendState(Account.FriendState.FRIEND)) {
          accountDao.updateFriendState(wa);
          broadcastManager.broadcastFriendUpdated(wa.getId());
        }
      }
    }

    return true;
  }

  public List<Account> listBlockedFriends() {
    return accountDao.listBlockedFriends();
  }

  public List<Account> listFriendsByUids(List<String> uids) {
    // Empty input returns an immutable empty list without querying the DAO.
    if (uids.isEmpty()) {
      return Collections.emptyList();
    }

    return accountDao.listByUids(uids);
  }

  public List<Account> listFriendsInTopic(String targetGroupId) {
    return accountDao.listByChatGroup(targetGroupId);
  }

  public List<String> listFriendsNicknameInTopic(String targetGroupId) {
    // Resolves the topic's active member uids first, then looks up their nicknames.
    List<String> uids = chatGroupMemberDao.listActiveMemberIdsByTopic(targetGroupId);

    return accountDao.listNicknamesByUids(uids);
  }


  public List<Account> listSelectableFriends() {
    List<Account> result = filterByNotChannel(accountDao.listFriends());

    Collections.sort(result, new FriendListComparator());

    return result;
  }

  public IFuture<List<Account>> listPendingFriendsAsync() {
    // Loads WAIT_ACCEPT and WAIT_CONFIRM accounts asynchronously. The map step filters out
    // broadcasters and sorts, so WAIT_CONFIRM entries come before WAIT_ACCEPT ones.
    ArrayList<Account.FriendState> states = new ArrayList<>();
    states.add(Account.FriendState.WAIT_ACCEPT);
    states.add(Account.FriendState.WAIT_CONFIRM);

    return accountDao.listFriendsAsync(states).map(accounts -> {
      List<Account> result = filterByNotChannel(accounts);
      Collections.sort(result, new FriendListComparator());
      return result;
    });
  }

  public IFuture<List<Account>> listVisibleFriendsAsync() {
    ArrayList<Account.FriendState> states = new ArrayList<>();
    states.add(Account.FriendState.FRIEND);

    return accountDao.listFriendsAsync(states).map(accounts -> {
      List<Account> result = filterByNotChannel(accounts);
      Collections.sort(result, new FriendListComparator());
      return result;
    });
  }

  public List<Account> listSelectableFriends(String except_target_group) {
    List<Account> all_f = listSelectableFriends();

    List<Account> ex_f = listFriendsInTopic(except_target_group);

    // removeAll matches entries through Account.equals, dropping every selectable friend who is
    // already in the topic.
    all_f.removeAll(ex_f);

    Collections.sort(all_f, new FriendListComparator());

    return all_f;
  }

  /**
   * @return visible accounts whose state is WAIT_ACCEPT or FRIEND
   */
  public  List<Account> listWaitAcceptFriendsAndFriends() {
    List<Account> af_or_fr = accountDao.listVisibleFriends();

    List<Account> result = new ArrayList<>();
    // Keeps only WAIT_ACCEPT and FRIEND accounts from the DAO's visible list; every other state is
    // skipped.
    for (Account a : af_or_fr) {
      switch (a.getFriendState()) {
        case WAIT_ACCEPT:
          result.add(a);
          break;
        case FRIEND:
          result.add(a);
          break;
        default:
          break;
      }
    }

    return result;
  }

  /**
   * recover friends if possible(in local db), and update remote server<br/>
   * fetch new accounts, update state and insert new accounts according to
   * parameter asFriend.
   * @param asFriend whether the accounts become friends
   */
  public void recoverFriends(List<String> uids, boolean asFriend)
      throws AsyncException {
    // Works on a copy so the caller's list is untouched. List.remove(Object) drops the first
    // occurrence of the signed-in user's own uid.
    List<String> uids_copy = new ArrayList<String>(uids);
    uids_copy.remove(pref.getUid());

    // If nothing is left after removing self, no database or network work is done.
    if (uids_copy.size() == 0) return;

    List<String> remoteUpdateUids = new ArrayList<String>();

    List<Account> as_f_be = accountDao.listByUids(uids_copy);
    List<Account> updateAccounts = new ArrayList<Account>();
    // For local rows with asFriend set, non-friends are queued for a remote add and a local state
    // change. Every found uid is removed from uids_copy so only unknown uids are fetched later.
    // With asFriend false, existing rows stay as they are. For example, with [self, A, B], where A
    // is local but not a friend and B is unknown, A is queued and uids_copy becomes [B].
    for (Account a : as_f_be) {
      if (asFriend) {
        if (!a.isFriend()) {
          updateAccounts.add(a);
          remoteUpdateUids.add(a.getId());
        }
      }

      uids_copy.remove(a.getId());
    }

    // The server is told before any local change, so if addFriends throws, these rows keep their
    // old state.
    if (!remoteUpdateUids.isEmpty()) {
      friendService.addFriends(remoteUpdateUids);
    }

    // Each queued row is set to FRIEND, persisted and announced as an added friend.
    for (Account a : updateAccounts) {
      a.updateFriendState(Account.FriendState.FRIEND);
      accountDao.updateFriendState(a);
      broadcastManager.broadcastFriendAdded(a.getId());
    }

    // fetching accounts

    if (uids_copy.size() == 0) return;

    List<Account> fetchedAccounts = new ArrayList<Account>();
    List<String> remoteUpdateAccounts = new ArrayList<String>();

    // Unknown uids are fetched from the account service, and only the accounts it returns are
    // built.
    List<AccountDto> accountDtoList = accountService.listAccountsByUids(uids_copy);

    for (AccountDto a : accountDtoList) {
      // A blank nickname becomes "[missing]", which the comparators sort after ordinary names.
      String screenName = StringLean.isBlank(a.getNickname()) ? "[missing]" : a.getNickname();

      // New accounts get FRIEND with becomeFriendTime set to now when asFriend is true; otherwise
      // they get NONE with becomeFriendTime 0.
      Account.Builder aBuilder = new Account.Builder(a.getUid(), screenName, a.getLastUpdateTime(),
          asFriend ? Account.FriendState.FRIEND : Account.FriendState.NONE, a.getUsername(), a.getThumbnailUrl())
          .iconExists(a.isIconExists())
          .isBroadcaster(a.isBroadcaster())
          .lastSyncTime(System.currentTimeMillis())
          .becomeFriendTime(asFriend ? System.currentTimeMillis() : 0)
          .currygaId(a.getCurrygaId());

      final Account ac = aBuilder.build();
      fetchedAccounts.add(ac);
      if (asFriend) remoteUpdateAccounts.add(ac.getId());
    }

    // As with existing rows, the remote add runs before the local inserts.
    if (!remoteUpdateAccounts.isEmpty()) {
      friendService.addFriends(remoteUpdateAccounts);
    }


    // insert fetched accounts into local db
    for (Account a : fetchedAccounts) {
      // insert returns whether the row was new, and only new rows are broadcast as added.
      boolean notExists = this.accountDao.insert(a);
      if (notExists) this.broadcastManager.broadcastFriendAdded(a.getId());
    }
  }

  public void setChatGroupManager(ChatGroupManager manager) {
    this.chatGroupManager = manager;
  }

  public void unblockAccount(@NonNull Account account) {
    // Restores the state the Account resolves as its pre-block state and persists it locally, with
    // no server call or broadcast.
    account.updateFriendState(account.resolveBeforeBlockFriendState());

    accountDao.updateFriendState(account);
  }

  public IFuture<Void> follow(String followUid) {
    // After the daemon's follow step, records a follow analytics event and completes the future
    // with null.
    return CurryManagers.accountDaemon.follow(followUid).flatMap(input -> {
      AnalyticsServices.getInstance().follow();
      return Futures.value(null);
    });
  }

  public IFuture<Void> unfollow(String followUid) {
    // Mirrors follow: it runs the daemon's unfollow step, then records an unfollow analytics
    // event.
    return CurryManagers.accountDaemon.unfollow(followUid).flatMap(input -> {
      AnalyticsServices.getInstance().unfollow();
      return Futures.value(null);
    });
  }
}

package com.obtazo.curry.friend.twitter;

import com.obtazo.curry.model.account.AccountDto;

import java.net.URL;

/**
 * A mutual Twitter friend, with the Curry account linked to that Twitter id when one exists.
 */
public class TwitterFriend {
  private final long twitterId;
  private final String name;
  private final String screenName;
  private final URL profileImageUrl;
  private final String lang;
  private AccountDto account;
  private boolean curryFriend;

  public TwitterFriend(long twitterId, String name, String screenName, URL profileImageUrl, String lang) {
    this.twitterId = twitterId;
    this.name = name;
    this.screenName = screenName;
    this.profileImageUrl = profileImageUrl;
    this.lang = lang;
  }

  public long getTwitterId() {
    return twitterId;
  }

  public String getName() {
    return name;
  }

  public String getScreenName() {
    return screenName;
  }

  public URL getProfileImageUrl() {
    return profileImageUrl;
  }

  public AccountDto getAccount() {
    return account;
  }

  public void setAccount(AccountDto account) {
    this.account = account;
  }

  /**
   * True when the linked Curry account has this uid; a friend without a linked account matches none.
   */
  public boolean isSameCurryAccount(String uid) {
    return account != null && account.getUid().equals(uid);
  }

  public boolean isCurryFriend() {
    return curryFriend;
  }

  public void setCurryFriend(boolean curryFriend) {
    this.curryFriend = curryFriend;
  }

  /**
   * True when a Curry account is linked to this Twitter id.
   */
  public boolean isConnectedToTwitter() {
    return account != null;
  }
}

package com.obtazo.curry.friend.twitter;

/**
 * A Twitter id and whether a Curry account is linked to it, for ordering before the lookup.
 */
public class TwitterId {
  private final long twitterId;
  private final boolean hasCurryAccount;

  public TwitterId(Long twitterId, boolean hasCurryAccount) {
    this.twitterId = twitterId;
    this.hasCurryAccount = hasCurryAccount;
  }

  public long getTwitterId() {
    return twitterId;
  }

  public boolean hasCurryAccount() {
    return hasCurryAccount;
  }
}

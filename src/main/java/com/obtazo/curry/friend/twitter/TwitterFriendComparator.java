package com.obtazo.curry.friend.twitter;

import java.util.Comparator;

/**
 * Friends with a linked Curry account come first; within each group by screen name, ignoring case.
 */
public class TwitterFriendComparator implements Comparator<TwitterFriend> {
  @Override
  public int compare(TwitterFriend lhs, TwitterFriend rhs) {
    if (lhs.isConnectedToTwitter() != rhs.isConnectedToTwitter()) {
      return lhs.isConnectedToTwitter() ? -1 : 1;
    }
    return lhs.getScreenName().compareToIgnoreCase(rhs.getScreenName());
  }
}

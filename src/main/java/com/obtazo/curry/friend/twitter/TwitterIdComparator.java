package com.obtazo.curry.friend.twitter;

import java.util.Comparator;

/**
 * Ids with a linked Curry account come first; within each group ids ascend.
 */
public class TwitterIdComparator implements Comparator<TwitterId> {
  @Override
  public int compare(TwitterId lhs, TwitterId rhs) {
    if (lhs.hasCurryAccount() != rhs.hasCurryAccount()) {
      return lhs.hasCurryAccount() ? -1 : 1;
    }
    return Long.compare(lhs.getTwitterId(), rhs.getTwitterId());
  }
}

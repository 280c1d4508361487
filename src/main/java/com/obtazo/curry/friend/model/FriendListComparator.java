/*
 * Orders accounts for the friend list. Accounts without a screen name go last, then accounts
 * without a friend state. Across states, WAIT_CONFIRM comes first and WAIT_ACCEPT last. Within one
 * state, bracketed names go after the others, new friends lead among FRIEND, and everything else
 * is ordered case-insensitively by screen name.
 */
package com.obtazo.curry.friend.model;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public final class FriendListComparator implements Comparator<Account> {

  @Override
  public int compare(Account me, Account other) {
    int result = 0;

    // Identical or equal accounts, and any pair where both lack a screen name, compare as 0.
    // Otherwise an empty screen name sorts after a non-empty one.
    if ((me == other)
        || (me.equals(other))
        || (StringUtils.isEmpty(me.getScreenName()) && StringUtils.isEmpty(other.getScreenName()))) {
      return result;
    } else if (StringUtils.isEmpty(me.getScreenName())) {
      result = 1;
    } else if (StringUtils.isEmpty(other.getScreenName())) {
      result = -1;
    } else if ((me.getFriendState() == null) && (other.getFriendState() == null)) {
      result = 0;
    } else if (me.getFriendState() == null) {
      result = 1;
    } else if (other.getFriendState() == null) {
      result = -1;
    } else {
      String meNickname = me.getScreenName();
      String otherNickname = other.getScreenName();

      if (me.getFriendState().equals(other.getFriendState())) {
        // Names starting with "[", such as the "[missing]" placeholder set by
        // FriendManager.recoverFriends, sort after ordinary names and tie among themselves.
        if (meNickname.startsWith("[")) {
          if (otherNickname.startsWith("[")) {
            // bracketed names are treated as equal
            result = 0;
          } else {
            result = 1;
          }
        } else {
          if (otherNickname.startsWith("[")) {
            result = -1;
          } else {
            // Among FRIEND accounts, new friends come first. Two new friends, or two older ones,
            // fall back to case-insensitive name order.
            if (me.getFriendState() == Account.FriendState.FRIEND) {
              if (me.isNewFriend() && other.isNewFriend()) {
                return meNickname.compareToIgnoreCase(otherNickname);
              } else if (me.isNewFriend()) {
                return -1;
              } else if (other.isNewFriend()) {
                return 1;
              }

            }

            result = meNickname.compareToIgnoreCase(otherNickname);
          }
        }
      } else {
        // Different states: WAIT_CONFIRM wins first, then WAIT_ACCEPT goes last, and any other
        // pair is ordered by name. For example, FRIEND vs WAIT_ACCEPT gives -1, and WAIT_CONFIRM
        // vs WAIT_ACCEPT also gives -1.
        if (Account.FriendState.WAIT_CONFIRM.equals(me.getFriendState())) {
          result = -1;
        } else if (Account.FriendState.WAIT_CONFIRM.equals(other.getFriendState())) {
          result = 1;
        } else if (Account.FriendState.WAIT_ACCEPT.equals(me.getFriendState())) {
          result = 1;
        } else if (Account.FriendState.WAIT_ACCEPT.equals(other.getFriendState())) {
          result = -1;
        } else {
          result = meNickname.compareToIgnoreCase(otherNickname);
        }
      }
    }

    return result;
  }

}

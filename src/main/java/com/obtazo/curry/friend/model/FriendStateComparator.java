/*
 * Orders accounts by friend state, then by name. Empty screen names go last, then null states.
 * Across states the order is WAIT_CONFIRM, NONE, FRIEND, BLOCK, WAIT_ACCEPT. Within one state it
 * applies the same rules as FriendListComparator: bracketed names after the others, new friends
 * first among FRIEND, and case-insensitive names otherwise.
 */
package com.obtazo.curry.friend.model;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/**
 * friend state comparator  WAIT_CONFIRM ->  NONE -> FRIEND -> BLOCK  -> WAIT_ACCEPT
 * <br/>
 * if same, compare the nickname
 */
public final class FriendStateComparator implements Comparator<Account> {

  @Override
  public int compare(Account me, Account other) {
    int result = 0;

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
        // Names starting with "[" sort after ordinary names within the same state.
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
            // Among FRIEND accounts, new friends come first. For example, a new friend "zed"
            // precedes an older friend "amy".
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
        // The tests run in priority order, so the first one that matches decides the result. For
        // example, BLOCK vs WAIT_ACCEPT hits the WAIT_ACCEPT test first, so BLOCK sorts earlier.
        // Two different states outside these four fall back to name order.
        if (Account.FriendState.WAIT_CONFIRM.equals(me.getFriendState())) {
          result = -1;
        } else if (Account.FriendState.WAIT_CONFIRM.equals(other.getFriendState())) {
          result = 1;
        } else if (Account.FriendState.NONE.equals(me.getFriendState())) {
          result = -1;
        } else if (Account.FriendState.NONE.equals(other.getFriendState())) {
          result = 1;
        } else if (Account.FriendState.WAIT_ACCEPT.equals(me.getFriendState())) {
          result = 1;
        } else if (Account.FriendState.WAIT_ACCEPT.equals(other.getFriendState())) {
          result = -1;
        } else if (Account.FriendState.BLOCK.equals(me.getFriendState())) {
          result = 1;
        } else if (Account.FriendState.BLOCK.equals(other.getFriendState())) {
          result = -1;
        } else {
          result = meNickname.compareToIgnoreCase(otherNickname);
        }
      }
    }

    return result;
  }

}

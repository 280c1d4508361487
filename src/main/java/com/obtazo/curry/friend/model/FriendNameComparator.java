/*
 * Orders accounts by screen name alone, ignoring friend state. Empty names go last; names starting
 * with "[" come after all other names and tie among themselves; everything else compares
 * case-insensitively.
 */
package com.obtazo.curry.friend.model;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

  /**
   * friend name comparator
   */
  public final class FriendNameComparator implements Comparator<Account> {

    @Override
    public int compare(Account me, Account other) {
      int result = 0;

      // Identical or equal accounts, and two accounts with empty names, compare as 0.
      if ((me == other)
          || (me.equals(other))
          || (StringUtils.isEmpty(me.getScreenName()) && StringUtils.isEmpty(other.getScreenName()))) {
        return result;
      } else if (StringUtils.isEmpty(me.getScreenName())) {
        result = 1;
      } else if (StringUtils.isEmpty(other.getScreenName())) {
        result = -1;
      } else {
        String meNickname = me.getScreenName();
        String otherNickname = other.getScreenName();

        // For example, "[missing]" vs "bob" gives 1, so the bracketed name sorts after.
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
            result = meNickname.compareToIgnoreCase(otherNickname);
          }
        }
      }

      return result;
    }

  }

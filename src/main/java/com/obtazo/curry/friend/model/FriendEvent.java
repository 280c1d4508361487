/*
 * Defines the kinds of friend-related broadcast events and the intent action and extra keys they
 * travel under. match tells whether a received intent carries a given event code.
 */
package com.obtazo.curry.friend.model;

import android.content.Intent;

public enum FriendEvent {
  ADD, DELETE, UPDATE, IMPORT, BLOCKED, UNBLOCKED, ACCOUNT_ICON_UPDATE, FACEBOOK_ICON_UPDATE,
  INVITE_FRIEND, RELOAD_RECOMMEND, REMOVE_RECOMMEND;

  public static final String ACTION_NAME = "com.obtazo.curry.friend.model.FRIEND_EVENT";

  public static final String KEY_FRIEND_MODEL = "com.obtazo.curry.friend.model.KEY_FRIEND_MODEL";

  public static final String KEY_FRIEND_UID = "com.obtazo.curry.friend.model.KEY_FRIEND_UID";

  public static final String KEY_FRIEND_UIDS = "com.obtazo.curry.friend.model.KEY_FRIEND_UIDS";

  public static boolean match(Intent intent, FriendEvent code) {
    if (FriendEvent.ACTION_NAME.equals(intent.getAction())) {
      boolean result;

      // Compares by identity: the event-code extra is read as a Serializable and must be the very
      // same enum constant as code. A missing extra reads as null, so it never matches a non-null
      // code.
      result = (code == intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE"));
      return result;
    } else {
      return false;
    }
  }
}

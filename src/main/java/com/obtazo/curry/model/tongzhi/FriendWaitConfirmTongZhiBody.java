/*
 * Payload of a notice that a friend request is waiting for confirmation: the other user's uid and
 * nickname. Jackson builds it through the annotated constructor and it is immutable after that. It
 * has the same shape as the became-friends body, but equals never matches across the two types
 * because it compares exact classes. toAccountAliasKey keys on that user with no board.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

// 好友等待确认的小纸条
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class FriendWaitConfirmTongZhiBody implements ITongZhiBody {
  /**
   * Serialization version required through ITongZhiBody's Serializable; changing it breaks reading
   * earlier serialized bodies.
   */
  private static final long serialVersionUID = 348141394L;
  private final String friendUid;
  private final String friendNickname;
  @JsonCreator
  public FriendWaitConfirmTongZhiBody(@JsonProperty("friendUid") String friendUid,
      @JsonProperty("friendNickname") String friendNickname) {
    this.friendUid = friendUid;
    this.friendNickname = friendNickname;
  }

  public String getFriendUid() {
    return friendUid;
  }

  public String getFriendNickname() {
    return friendNickname;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FriendWaitConfirmTongZhiBody that = (FriendWaitConfirmTongZhiBody) o;
    if (friendNickname != null ? !friendNickname.equals(that.friendNickname) : that.friendNickname != null)
      return false;
    return !(friendUid != null ? !friendUid.equals(that.friendUid) : that.friendUid != null);
  }

  @Override
  public int hashCode() {
    // Hash is 31 * hash(friendUid) + hash(friendNickname); if both are null the hash is 0.
    int result = friendUid != null ? friendUid.hashCode() : 0;
    result = 31 * result + (friendNickname != null ? friendNickname.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "FriendWaitConfirmTongZhiBody{" + "friendUid='" + friendUid + '\'' + ", friendNickname='" + friendNickname
        + '\'' + '}';
  }

  @Override
  public AccountAliasKey toAccountAliasKey() {
    // The board part is null because a pending friendship has no board context.
    return new AccountAliasKey(friendUid, null);
  }
}

/*
 * Carries the payload of a became-friends notice: the new friend's uid and nickname. Jackson
 * builds it through the annotated constructor and it stays immutable after that. equals and
 * hashCode cover both fields, and toAccountAliasKey keys on the friend's uid with no board.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

// 成为好友的小纸条
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class BecomeFriendTongZhiBody implements ITongZhiBody {
  /**
   * Serialization version required through ITongZhiBody's Serializable; changing it breaks reading
   * earlier serialized bodies.
   */
  private static final long serialVersionUID = 348141957321394L;
  private final String friendUid;
  private final String friendNickname;

  @JsonCreator
  public BecomeFriendTongZhiBody(@JsonProperty("friendUid") String friendUid,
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
    // The getClass() check means subclasses never compare equal, and the field checks below treat
    // null as equal only to null.
    BecomeFriendTongZhiBody that = (BecomeFriendTongZhiBody) o;
    if (friendNickname != null ? !friendNickname.equals(that.friendNickname) : that.friendNickname != null)
      return false;
    return !(friendUid != null ? !friendUid.equals(that.friendUid) : that.friendUid != null);
  }

  @Override
  public int hashCode() {
    // The two fields fold as 31 * hash(friendUid) + hash(friendNickname); if both are null the
    // hash is 0.
    int result = friendUid != null ? friendUid.hashCode() : 0;
    result = 31 * result + (friendNickname != null ? friendNickname.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "BecomeFriendTongZhiBody{"
        + "friendUid='" + friendUid + '\''
        + ", friendNickname='" + friendNickname + '\''
        + '}';
  }

  @Override
  public AccountAliasKey toAccountAliasKey() {
    // The board part is null because this notice has no board context, unlike the board-based
    // bodies.
    return new AccountAliasKey(friendUid, null);
  }
}

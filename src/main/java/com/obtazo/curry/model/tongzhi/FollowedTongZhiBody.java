/*
 * Payload of a notice that someone followed the user: the follower's uid and nickname. Jackson
 * builds it through the annotated constructor and it is immutable after that. equals and hashCode
 * cover both fields, and toAccountAliasKey keys on the follower with no board.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

// 被关注的小纸条
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class FollowedTongZhiBody implements ITongZhiBody {
  /**
   * Serialization version required through ITongZhiBody's Serializable; changing it breaks reading
   * earlier serialized bodies.
   */
  private static final long serialVersionUID = -934819141394L;
  private final String followerUid;
  private final String followerNickname;
  @JsonCreator
  public FollowedTongZhiBody(@JsonProperty("followerUid") String followerUid,
      @JsonProperty("followerNickname") String followerNickname) {
    this.followerUid = followerUid;
    this.followerNickname = followerNickname;
  }

  @Override
  public String toString() {
    return "FollowedTongZhiBody{" + "followerUid='" + followerUid + '\'' + ", followerNickname='"
        + followerNickname + '\'' + '}';
  }

  public String getFollowerUid() {
    return followerUid;
  }

  public String getFollowerNickname() {
    return followerNickname;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass() means subclass instances never compare equal.
    if (o == null || getClass() != o.getClass()) return false;
    FollowedTongZhiBody that = (FollowedTongZhiBody) o;
    if (followerUid != null ? !followerUid.equals(that.followerUid) : that.followerUid != null) return false;
    return !(followerNickname != null ? !followerNickname.equals(that.followerNickname)
        : that.followerNickname != null);
  }

  @Override
  public int hashCode() {
    // Hash is 31 * hash(followerUid) + hash(followerNickname), with null fields counting as 0.
    int result = followerUid != null ? followerUid.hashCode() : 0;
    result = 31 * result + (followerNickname != null ? followerNickname.hashCode() : 0);
    return result;
  }

  @Override
  public AccountAliasKey toAccountAliasKey() {
    // The board part is null because a follow has no board context.
    return new AccountAliasKey(followerUid, null);
  }
}

/*
 * Payload of a notice that a user earned a medal: the user's uid and nickname, and the medal code.
 * The annotated constructor, placed after the other members, is what Jackson uses to build it. The
 * fields are final, and equals, hashCode and toString cover all three. toAccountAliasKey keys on
 * the user with no board.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

/*
 * 有用户获得勋章的小纸条
 * */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class MedalPrimeTongZhiBody implements ITongZhiBody {
  /**
   * Serialization version required through ITongZhiBody's Serializable; changing it breaks reading
   * earlier serialized bodies.
   */
  private static final long serialVersionUID = -1114191348394L;
  private final String uid;
  private final String nickname;
  private final String medalCode;
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass() means subclass instances never compare equal, and each field check
    // treats null as equal only to null.
    if (o == null || getClass() != o.getClass()) return false;
    MedalPrimeTongZhiBody that = (MedalPrimeTongZhiBody) o;
    if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
    if (nickname != null ? !nickname.equals(that.nickname) : that.nickname != null) return false;
    return !(medalCode != null ? !medalCode.equals(that.medalCode) : that.medalCode != null);
  }

  @Override
  public int hashCode() {
    // Folded as (31 * hash(uid) + hash(nickname)) * 31 + hash(medalCode); if all three are null
    // the hash is 0.
    int result = uid != null ? uid.hashCode() : 0;
    result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
    result = 31 * result + (medalCode != null ? medalCode.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "MedalPrimeTongZhiBody{" + "uid='" + uid + '\'' + ", nickname='" + nickname + '\'' + ", medalCode='"
        + medalCode + '\'' + '}';
  }

  public String getUid() {
    return uid;
  }

  public String getNickname() {
    return nickname;
  }

  public String getMedalCode() {
    return medalCode;
  }

  @JsonCreator
  public MedalPrimeTongZhiBody(@JsonProperty("uid") String uid, @JsonProperty("nickname") String nickname,
      @JsonProperty("medalCode") String medalCode) {
    this.uid = uid;
    this.nickname = nickname;
    this.medalCode = medalCode;
  }

  @Override
  public AccountAliasKey toAccountAliasKey() {
    // The board part is null because a medal belongs to the user, not to a board.
    return new AccountAliasKey(uid, null);
  }
}

/*
 * Payload of a notice about medals granted retroactively, holding only a count; it names no
 * account, so toAccountAliasKey returns null.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.AccountAliasKey;

/*
 * 用户获得追溯勋章的小纸条
 * */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class MedalRetroactiveTongZhiBody implements ITongZhiBody {
  private static final long serialVersionUID = 34814191348394L;
  private final int count;
  @JsonCreator
  public MedalRetroactiveTongZhiBody(@JsonProperty("count") int count) {
    this.count = count;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MedalRetroactiveTongZhiBody that = (MedalRetroactiveTongZhiBody) o;
    return count == that.count;
  }

  public int getCount() {
    return count;
  }

  @Override
  public int hashCode() {
    // The count is itself the hash, so for example a count of 3 hashes to 3, which matches equals
    // comparing only count.
    return count;
  }

  @Override
  public String toString() {
    return "MedalRetroactiveTongZhiBody{" + "count=" + count + '}';
  }

  @Override
  public AccountAliasKey toAccountAliasKey() {
    // Returns null instead of a key, so callers resolving aliases must allow for it.
    return null;
  }
}

/*
 * Common serializable type for notice payloads; each reports the account alias key it concerns,
 * which may be null.
 */
package com.obtazo.curry.model.tongzhi;

import com.obtazo.curry.model.forum.AccountAliasKey;

import java.io.Serializable;

public interface ITongZhiBody extends Serializable {
  AccountAliasKey toAccountAliasKey();
}

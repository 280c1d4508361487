/*
 * A body with no fields, returned by TongZhiBodyMapper.decodeWithFallback when decoding fails.
 */
package com.obtazo.curry.model.tongzhi;

import com.obtazo.curry.model.forum.AccountAliasKey;

public class UnknownTongZhiBody implements ITongZhiBody {

    @Override
    public AccountAliasKey toAccountAliasKey() {
        // The key is null, so callers must check for it.
        return null;
    }
}

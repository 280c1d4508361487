/*
 * Maps an AccountAliasDto to its nickname through one shared, stateless Function instance that
 * every lambdaFactory$ call returns, so no new object is made per use.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.future.Function;

final class AliasNicknameFunction implements Function {

    private final static AliasNicknameFunction instance = new AliasNicknameFunction();

    private AliasNicknameFunction() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    public Object apply(Object alias) {
        return ((AccountAliasDto) alias).getNickname();
    }
}

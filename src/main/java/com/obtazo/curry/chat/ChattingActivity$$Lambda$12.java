/*
 * A predicate with no state that hands each test to the static
 * ChattingActivity.isReloadChatGroupIconRequired. One shared instance therefore serves every
 * caller of lambdaFactory$.
 */
package com.obtazo.curry.chat;

import com.obtazo.util.LeanPredicate;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$12 implements LeanPredicate {
    private static final ChattingActivity$$Lambda$12 instance = new ChattingActivity$$Lambda$12();

    private ChattingActivity$$Lambda$12() {
    }

    public static LeanPredicate lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public boolean apply(Object obj) {
        return ChattingActivity.isReloadChatGroupIconRequired(obj);
    }
}

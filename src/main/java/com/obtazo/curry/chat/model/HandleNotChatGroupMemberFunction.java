/*
 * Shared, stateless Function that passes a NotChatGroupMemberException to
 * ChattingManager.handleNotChatGroupMember and returns its result; any other argument fails the
 * cast with ClassCastException.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.model.NotChatGroupMemberException;
import com.obtazo.future.Function;

final class HandleNotChatGroupMemberFunction implements Function {

    private final static HandleNotChatGroupMemberFunction instance = new HandleNotChatGroupMemberFunction();

    private HandleNotChatGroupMemberFunction() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    public Object apply(Object error) throws Exception {
        return ChattingManager.handleNotChatGroupMember((NotChatGroupMemberException) error);
    }
}

/*
 * FunctionWait that casts its input to a raw List and returns whatever processMemberList on the
 * bound ChattingManager produces for it.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.future.FunctionWait;

import java.util.List;

final class ProcessMemberListWait implements FunctionWait {
    private final ChattingManager manager;

    private ProcessMemberListWait(final ChattingManager manager) {
        this.manager = manager;
    }

    public static FunctionWait lambdaFactory$(final ChattingManager manager) {
        return new ProcessMemberListWait(manager);
    }

    public Object apply(Object members) throws Exception {
        return manager.processMemberList((List) members);
    }
}

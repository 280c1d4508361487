/*
 * A Function with no state that casts its input to List and passes it to the static
 * ChattingActivity.processMentionList, returning that method's result. The factory always returns
 * one shared instance.
 */
package com.obtazo.curry.chat;

import com.obtazo.future.Function;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

final class ChattingActivity$$Lambda$17 implements Function {
    private static final ChattingActivity$$Lambda$17 instance = new ChattingActivity$$Lambda$17();

    private ChattingActivity$$Lambda$17() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object apply(Object obj) throws Exception {
        return ChattingActivity.processMentionList((List) obj);
    }
}

/*
 * Consumer that forwards its Void argument, together with two stored strings, to
 * _lambda$updateBoardMember$155 on the bound ForumService instance.
 */
package com.obtazo.curry.client.service;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$12 implements Consumer {
    private final ForumService arg$1;
    private final String arg$2;
    private final String arg$3;

    private ForumService$$Lambda$12(ForumService forumService, String str, String str2) {
        this.arg$1 = forumService;
        this.arg$2 = str;
        this.arg$3 = str2;
    }

    public static Consumer lambdaFactory$(ForumService forumService, String str, String str2) {
        return new ForumService$$Lambda$12(forumService, str, str2);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) throws Exception {
        // Fails with ClassCastException if accept receives a non-null object that is not a Void;
        // exceptions from the target propagate through the declared throws clause.
        this.arg$1._lambda$updateBoardMember$155(this.arg$2, this.arg$3, (Void) obj);
    }
}

/*
 * Binds a ForumService and two strings into a Consumer; accept forwards them with its argument to
 * that instance's _lambda$joinBoard$153.
 */
package com.obtazo.curry.client.service;

import com.obtazo.future.Consumer;

import java.lang.invoke.LambdaForm$Hidden;

final class ForumService$$Lambda$10 implements Consumer {
    private final ForumService arg$1;
    private final String arg$2;
    private final String arg$3;

    private ForumService$$Lambda$10(ForumService forumService, String str, String str2) {
        this.arg$1 = forumService;
        this.arg$2 = str;
        this.arg$3 = str2;
    }

    public static Consumer lambdaFactory$(ForumService forumService, String str, String str2) {
        return new ForumService$$Lambda$10(forumService, str, str2);
    }

    @Override
    @LambdaForm$Hidden
    public void accept(Object obj) throws Exception {
        // The cast to Void means a non-null argument of another type throws ClassCastException
        // before the instance method runs.
        this.arg$1._lambda$joinBoard$153(this.arg$2, this.arg$3, (Void) obj);
    }
}

/*
 * View click listener that captures a fragment and an id string, then calls the fragment's
 * _lambda$onCreateView$754 with that id and the clicked view.
 */
package com.obtazo.curry.forum;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class ArticleReplyListFragment$$Lambda$8 implements View.OnClickListener {
    private final ArticleReplyListFragment fragment;
    private final String id;

    private ArticleReplyListFragment$$Lambda$8(ArticleReplyListFragment fragment, String id) {
        this.fragment = fragment;
        this.id = id;
    }

    /**
     * The id is captured when the listener is created, so each view's listener keeps its own id.
     */
    public static View.OnClickListener lambdaFactory$(ArticleReplyListFragment fragment, String id) {
        return new ArticleReplyListFragment$$Lambda$8(fragment, id);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View v) {
        fragment._lambda$onCreateView$754(id, v);
    }
}
